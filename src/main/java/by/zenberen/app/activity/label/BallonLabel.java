/*
 * Builds a map marker whose image is the item's title in black, centred on a semi-transparent
 * white box, drawn once into a bitmap in the constructor and set as the item's label drawable.
 * Text size and padding scale with the screen's scaled density and density, so the label keeps its
 * physical size across screens.
 */
package by.zenberen.app.activity.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import org.mapsforge.android.maps.overlay.OverlayItem;

public class BallonLabel extends OverlayItem {
    public BallonLabel(String title, Context context) {
        super();

        setTitle(title);

        float mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        final Paint paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setDither(true);
        paintText.setColor(Color.BLACK);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTextSize(10 * mScaledDensity);

        final Paint paintRect = new Paint();
        paintRect.setAntiAlias(true);
        paintRect.setDither(true);
        paintRect.setColor(0xAAFFFFFF);
        paintRect.setStrokeWidth(2);
        paintRect.setStyle(Paint.Style.FILL_AND_STROKE);

        final Rect textBounds = new Rect();
        // Measures the title at the chosen text size; the bitmap size and the text position below
        // are both derived from these bounds.
        paintText.getTextBounds(getTitle(), 0, getTitle().length(), textBounds);

        final Paint paintBackground = new Paint();
        paintBackground.setColor(0xFF0550);

        float dens = context.getResources().getDisplayMetrics().density;
        // The bitmap is the text size plus 10 dp of padding on each side; for example, text bounds
        // of 40x8 px at density 2 give a bitmap of 40 + 40 = 80 by 40 + 8 = 48 px.
        Bitmap bitmap = Bitmap.createBitmap(textBounds.width() + (int)(20 * dens), (int)(20 * dens) + textBounds.height(), Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(bitmap);
        final RectF rectF = new RectF(0, (int)(20 * dens) + textBounds.height(), textBounds.width() + (int)(20 * dens), 0);

        mCanvas.drawRoundRect(rectF, 5 * dens, 5 * dens, paintRect);
        mCanvas.drawRect(0, (int)(20 * dens) + textBounds.height(), textBounds.width() + (int)(20 * dens), 0, paintRect);

        // With centre alignment, x is the bitmap's horizontal middle, and y puts the baseline 10
        // dp plus the text height below the top; in the example, x = 40/2 + 20 = 40 and y = 8 + 20
        // = 28.
        mCanvas.drawText(getTitle(), textBounds.width() / 2 + (int)(10 * dens), textBounds.height() + (int)(10 * dens), paintText);
        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);

        // boundCenter, reached through the overlay class, sets the drawable's bounds around its
        // centre, so the label sits centred on the item's point.
        setDrawableLabel(BallonMap.boundCenter(drawable));
    }
}
