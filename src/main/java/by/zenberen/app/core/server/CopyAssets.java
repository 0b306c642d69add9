package by.zenberen.app.core.server;

import android.content.Context;
import android.os.AsyncTask;

import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled map image and transport database out of the app assets on a background
 * thread, then reports to the listener on the UI thread.
 */
@Deprecated
public class CopyAssets extends AsyncTask<Object, Void, Boolean> {

	private final Context context;
	private final String path;
	private final String name;
	private final OnCopyCallBask listener;

	public CopyAssets(Context context, String path, String name,
			OnCopyCallBask listener) {
		super();
		this.context = context;
		this.path = path;
		this.name = name;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// The && skips the database copy when the image copy fails, so either failure ends in one
		// onCopyError.
		return copy("minsk.jpg", Utils.getMapFolderPath(context) + "minsk.jpg")
				&& copy("TransPotDB",
						Utils.getDBFolderPath(context) + "TransBase.db");
	}

	/**
	 * Copies one asset to path unless a file of at least 1000000 bytes is already there. Returns
	 * false only when an IOException is thrown; an existing large file counts as success.
	 */
	private boolean copy(String name, String path) {

		boolean flag = false;
		Log.i("splash", "start name = " + name);
		InputStream myInput;
		File outFileName;

		try {

			// на этом основании создать полное имя файла БД
			outFileName = new File(path);

			// проверить наличие БД на нужном основании
			boolean exist = outFileName.exists();

			// если ее нет, то создать структуру папок до нее
			if (!exist) {
				outFileName.getParentFile().mkdirs();
			} else {
				// если файл есть, но меньше )))) то это ошибка нет даных
				if (outFileName.length() < 1000000) {
					outFileName.delete();
				}
			}
			// Checked again after the delete, so only a missing or just-removed file is rewritten.
			exist = outFileName.exists();
			if (!exist) {
				Log.i("splash", "name = " + name);
				myInput = context.getAssets().open(name);

				// а теперь сформировать объект, через который идет запись
				OutputStream myOutput = new FileOutputStream(outFileName);

				// записываем блоками из одного файлового потока в другой
				byte[] buffer = new byte[8024];
				int length;
				// The loop ends when read returns -1 at end of stream.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				// закрываем потоки
				myOutput.flush();
				myOutput.close();
				myInput.close();
				Log.i("splash", "name ok= " + name);
			}
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("splash", "end name = " + name + "; " + flag);
		return flag;
	}

	/**
	 * Same steps as the asset overload, but reads a raw resource by its id.
	 */
	private boolean copy(int resId, String path) {
	
		boolean flag = false;
		Log.i("splash", "start name = " + resId);
		InputStream myInput;
		File outFileName;
	
		try {
	
			// на этом основании создать полное имя файла БД
			outFileName = new File(path);
	
			// проверить наличие БД на нужном основании
			boolean exist = outFileName.exists();
	
			// если ее нет, то создать структуру папок до нее
			if (!exist) {
				outFileName.getParentFile().mkdirs();
			} else {
				// если файл есть, но меньше )))) то это ошибка нет даных
				if (outFileName.length() < 1000000) {
					outFileName.delete();
				}
			}
			exist = outFileName.exists();
			if (!exist) {
				Log.i("splash", "name = " + resId);
				myInput = context.getResources().openRawResource(resId);
	
				// а теперь сформировать объект, через который идет запись
				OutputStream myOutput = new FileOutputStream(outFileName);
	
				// записываем блоками из одного файлового потока в другой
				byte[] buffer = new byte[8024];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
	
				// закрываем потоки
				myOutput.flush();
				myOutput.close();
				myInput.close();
				Log.i("splash", "name ok= " + resId);
			}
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("splash", "end name = " + resId + "; " + flag);
		return flag;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// doInBackground always returns a boolean, so result is never null here. onCopyError gets
		// no message.
		if (result)
			listener.onCopyOk();
		else
			listener.onCopyError(null);
	}

	public interface OnCopyCallBask {
		public void onCopyOk();

		public void onCopyError(String error);
	}

}
