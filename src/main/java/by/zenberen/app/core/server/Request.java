package by.zenberen.app.core.server;

import by.zenberen.app.core.enums.RequestStatus;
import by.zenberen.app.core.enums.RequestType;
import by.zenberen.app.data.extraction.DeleteList;
import by.zenberen.app.data.extraction.UpdateAddress;
import by.zenberen.app.data.extraction.UpdateCategory;
import by.zenberen.app.data.extraction.UpdateCategoryBanks;
import by.zenberen.app.data.extraction.UpdateElements;
import by.zenberen.app.data.extraction.UpdateMapData;
import by.zenberen.app.data.models.ReviewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * класс запроса на сервер, содержит параметры запроса и ответ
 */
public class Request {
	public static final String BASE_URL_WEB_SWERVICE ="http://catalog.example";
	
	public static final int TYPE_GET = 0;
	public static final int TYPE_POST = 1;
	
	private RequestType keyRequest;
	private int typeRequest;
	private String url;
	private ArrayList<NameValuePair> params;
	
	private String result;
	private OnRequestCallBack listener;
	/**
	 * тип данных в который следует десереализовать полученные данные
	 */
	private Type type;
	/**
	 * текущий статус
	 */
	private RequestStatus status;
	
	/**
	 * если текущий статус {@link RequestStatus#TASK_UPDATE} максимум записей которые надо получить
	 */
	private int max;
	/**
	 * если текущий статус {@link RequestStatus#TASK_UPDATE} текущая записи которые получили
	 */
	private int current;
	
	public RequestStatus getStatus() {
		return status;
	}
	public void setStatus(RequestStatus status) {
		this.status = status;
	}
	public int getMax() {
		return max;
	}
	public void setMax(int max) {
		this.max = max;
	}
	public int getCurrent() {
		return current;
	}
	public void setCurrent(int current) {
		this.current = current;
	}
	/**
	 * @param keyRequest - тип запроса
	 * @param typeRequest - {@link Request#TYPE_GET}- Request#TYPE_GET. {@link Request#TYPE_POST}- Request#TYPE_POST
 
	 * @param url - url
	 * @param params -параметры запроса пр POST if type == Request#TYPE_POST, то = null
	 * @param listener -callback на результат
	 * @param type тип объекта в который следует десереализовать результат
	 */
	public Request(RequestType keyRequest, int typeRequest, String url, ArrayList<NameValuePair> params,
						OnRequestCallBack listener, Type type) {
		this.keyRequest = keyRequest;
		this.typeRequest = typeRequest;
		this.url = url;
		this.params = params;
		this.listener = listener;
		this.type = type;
	}
	
	/**
	 * @return тип запроса
	 */
	public RequestType getKeyRequest() {
		return keyRequest;
	}
	public OnRequestCallBack getListener() {
		return listener;
	}
	/**
	 * @return параметры запроса пр POST if type == Request#TYPE_POST, то = null
	 */
	public ArrayList<NameValuePair> getParams() {
		return params;
	}
	public String getResult() {
		return result;
	}
	/**
	 * @return способ отправки запроса: {@link Request#TYPE_GET} или {@link Request#TYPE_POST}
	 */
	public int getTypeRequest() {
		return typeRequest;
	}
	/**
	 * @return пут запроса
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * тип данных для десиариализации
	 * @return
	 */
	public Type getType() {
		return type;
	}
	public void setKeyRequest(RequestType keyRequest) {
		this.keyRequest = keyRequest;
	}
	public void setParams(ArrayList<NameValuePair> params) {
		this.params = params;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public void setTypeRequest(int typeRequest) {
		this.typeRequest = typeRequest;
	}
	
	/**
	 * запрос на отправку отзыва
	 * @param model
	 * @param listener
	 * @return
	 */
	public static Request createRequestPostReview(ReviewModel model, OnRequestCallBack listener){
		String url = "http://catalog.example/bitrix/exchange.php";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MODE", "review"));
		params.add(new BasicNameValuePair("TEXT", model.getText()));
		params.add(new BasicNameValuePair("NAME", model.getName()));
		params.add(new BasicNameValuePair("RATE", String.valueOf((int) model.getRating())));
		params.add(new BasicNameValuePair("ELEMENT_ID", String.valueOf(model.getElementId())));
		return new Request(RequestType.REQUEST_POST_REVIEW, TYPE_POST, url, params, listener, null);
	}
	
	/**
	 * запрос на обновление элементов, адресов и категорий
	 * @param listener
	 * @return
	 */
	public static ArrayList<Request> createRequestUpdate(long time, OnRequestCallBack listener)	{
		 if (time < 0) time = 0;
		 time = time/1000/1000000000;
		 
		 String url ="http://catalog.example/bitrix/exchange.php?MODE=elements&IBLOCK_ID=3&TIMESTAMP="+time;
		 
		 ArrayList<Request> requests = new ArrayList<Request>();
			
		 requests.add(new Request(RequestType.REQUEST_UPDATE_ELEMENTS, TYPE_GET, url, null, listener,null));
		 
		 url ="http://catalog.example/bitrix/exchange.php?MODE=elements&IBLOCK_ID=5&TIMESTAMP="+time;
		 requests.add(new Request(RequestType.REQUEST_UPDATE_ADRESS, TYPE_GET, url, null, listener, null));
		 
		 url ="http://catalog.example/bitrix/exchange.php?MODE=section&IBLOCK_ID=3&TIMESTAMP="+time;
		 requests.add(new Request(RequestType.REQUEST_UPDATE_CATEGORY, TYPE_GET, url, null, listener, null));
		 
		 return requests;
	}
	/**
	 * запрос на обновление категорий
	 * @param time
	 * @param page
	 * @param count
	 * @param listener
	 * @return
	 */
	public static Request createRequestUpdateCategory(long time, int page, int count, OnRequestCallBack listener)	{
		 if (time < 0) time = 0;
		 time = time/1000/1000000000;
		 String url ="http://catalog.example/bitrix/exchange.php?MODE=section&IBLOCK_ID=3&TIMESTAMP="+time
				 				+"&iNumPage="+page
				 				+"&nPageSize="+count;
		 return new Request(RequestType.REQUEST_UPDATE_CATEGORY, TYPE_GET, url, null, listener, UpdateCategory.class);
	}
	
	/**
	 * запрос на обновление элементов
	 * @param time
	 * @param page
	 * @param count
	 * @param idCat
	 * @param sizeImage
	 * @param listener
	 * @return
	 */
	public static Request createRequestUpdateElements(long time, int page,  int count, int idCat, int sizeImage, OnRequestCallBack listener)	{
		 if (time < 0) time = 0;
		 time = time/1000;
		 
		 String url ="http://catalog.example/bitrix/exchange.php?MODE=elements&IBLOCK_ID=3&TIMESTAMP="+((idCat > 0) ? 0 : time)
					+	"&iNumPage="+page
	 				+	"&nPageSize="+count
	 				+	"&LAST_REVIEWS=3"
	 				+ "&ImageSize="+sizeImage; /// размер картинки
		 //&LAST_REVIEWS=3 загружать три последних отзыва
		 		if (idCat > 0) {
		 			url+="&SECTION_ID="+idCat;
		 		}
		 return new Request(RequestType.REQUEST_UPDATE_ELEMENTS, TYPE_GET, url, null, listener, UpdateElements.class);
	}
	/**
	 * запрос на обновление банков Рб
	 * @param time
	 * @param listener
	 * @return
	 */
	public static Request createRequestUpdateBanksRU(long time, OnRequestCallBack listener)	{
		 if (time < 0) time = 0;
		 time = time/1000/1000000000;
		 
		 String url ="http://catalog.example/bitrix/exchange.php?MODE=elements&IBLOCK_ID=8&TIMESTAMP="+time;
		 return new Request(RequestType.REQUEST_UPDATE_BANKS_RU, TYPE_GET, url, null, listener, UpdateCategoryBanks.class);
	}
	/**
	 * запрос на обновление категорий банков Рб
	 * @param time
	 * @param listener
	 * @return
	 */
	public static Request createRequestUpdateBanksSectionsRU(long time, OnRequestCallBack listener)	{
		 if (time < 0) time = 0;
		 time = time/1000/1000000000;
		 
		 String url ="http://catalog.example/bitrix/exchange.php?MODE=section&IBLOCK_ID=8&TIMESTAMP="+time;
		 return new Request(RequestType.REQUEST_UPDATE_BANKS_SECTIONS_RU, TYPE_GET, url, null, listener, UpdateCategoryBanks[].class);
	}
	/**
	 * запрос на обновление списка англоязычных банков
	 * @param time
	 * @param listener
	 * @return
	 */
	public static Request createRequestUpdateBanksEN(long time, OnRequestCallBack listener)	{
		 if (time < 0) time = 0;
		 time = time/1000/1000000000;
		 
		 String url ="http://catalog.example/bitrix/exchange.php?MODE=elements&IBLOCK_ID=9&TIMESTAMP="+time;
		 return new Request(RequestType.REQUEST_UPDATE_BANKS_EN, TYPE_GET, url, null, listener, UpdateCategoryBanks.class);
	}
	/**
	 * запрос на обновление категорий банков на англ языке
	 * @param time
	 * @param listener
	 * @return
	 */
	public static Request createRequestUpdateBanksSectionsEN(long time, OnRequestCallBack listener)	{
		 if (time < 0) time = 0;
		 time = time/1000/1000000000;
		 
		 String url ="http://catalog.example/bitrix/exchange.php?MODE=section&IBLOCK_ID=9&TIMESTAMP="+time;
		 return new Request(RequestType.REQUEST_UPDATE_BANKS_SECTIONS_EN, TYPE_GET, url, null, listener, UpdateCategoryBanks[].class);
	}
	
	/**
	 * запрос на обновление адресов
	 * @param time
	 * @param page
	 * @param count
	 * @param listener
	 * @return
	 */
	public static Request createRequestUpdateAddress(long time, int page,  int count, OnRequestCallBack listener)	{
		 if (time < 0) time = 0;
		 time = time/1000;
		 
		 String url ="http://catalog.example/bitrix/exchange.php?MODE=elements&IBLOCK_ID=5&TIMESTAMP="+time
		 				+"&iNumPage="+page
		 				+"&nPageSize="+count;
		 return new Request(RequestType.REQUEST_UPDATE_ADRESS, TYPE_GET, url, null, listener, UpdateAddress.class);
	}
	/**
	 * запрос на получение отзывов
	 * @param topicId
	 * @param count
	 * @param listener
	 * @return
	 */
	public static Request createRequestGetReviews(int topicId, int count, OnRequestCallBack listener){
		
		 String url ="http://catalog.example/bitrix/exchange.php?MODE=forum&TID="+topicId
 				+"&iNumPage="+1
 				+"&nPageSize="+count
 				+"&SORT=POST_DATE"
			    +"&ORDER=DESC";
		
 		return new Request(RequestType.REQUEST_GET_REVIEW, TYPE_GET ,url, null, listener, null);
	}
	/**
	 * запрос на получение удаленных адресов
	 * @param time
	 * @param listener
	 * @param numPage
	 * @param pageSize
	 * @return
	 */
	public static Request createRequestDeleteAddress(long time, OnRequestCallBack listener, long numPage, long pageSize)	{
		 if (time < 0) time = 0;
		 time = time/1000;
		 
		 String url ="http://catalog.example/bitrix/exchange.php?MODE=elements&IBLOCK_ID=5&TIMESTAMP="+time
		  				+"&iNumPage="+numPage 
		  				+"&nPageSize="+pageSize
		 				+"&ACTION=deleted";
		 
		 return new Request(RequestType.REQUEST_DELETE_ADRESS, TYPE_GET, url, null, listener, DeleteList.class);
	}
	/**
	 * запрос на получение карт
	 * @param listener
	 * @return
	 */
	public static Request createRequestMap(OnRequestCallBack listener) {
		String url ="http://catalog.example/minsk/karta/maps";
		 
		 return new Request(RequestType.REQUEST_UPDATE_MAP, TYPE_GET, url, null, listener, UpdateMapData.class);
	}
	
	/**
	 * запрос на получение удаленных элементов
	 * @param time
	 * @param listener
	 * @param numPage
	 * @param pageSize
	 * @return
	 */
	public static Request createRequestDeleteElements(long time, OnRequestCallBack listener, long numPage, long pageSize)	{
		 if (time < 0) time = 0;
		 time = time/1000;
		 
		 String url ="http://catalog.example/bitrix/exchange.php?MODE=elements&IBLOCK_ID=3&TIMESTAMP="+time
		  				+"&iNumPage="+numPage 
		  				+"&nPageSize="+pageSize
		 				+"&ACTION=deleted";
		 
		 return new Request(RequestType.REQUEST_DELETE_ELEMENTS, TYPE_GET, url, null, listener, DeleteList.class);
	}
	/**
	 * запрос на получение удаленных категорий
	 * @param time
	 * @param listener
	 * @param numPage
	 * @param pageSize
	 * @return
	 */
	public static Request createRequestDeleteSections(long time, OnRequestCallBack listener, long numPage, long pageSize)	{
		 if (time < 0) time = 0;
		 time = time/1000;
		 
		 String url ="http://catalog.example/bitrix/exchange.php?MODE=section&IBLOCK_ID=3&TIMESTAMP="+time
				 + "&iNumPage="+numPage 
	  				+"&nPageSize="+pageSize
				 + "&ACTION=deleted";
		 
		 return new Request(RequestType.REQUEST_DELETE_CATEGORY, TYPE_GET, url, null, listener, DeleteList.class);
	}
	
	public static Request createRequestImages(long time,int page,  int count, int size, OnRequestCallBack listener)	{
		 if (time < 0) time = 0;
		 time = time/1000;
		 
		 String url ="http://catalog.example/bitrix/exchange.php?MODE=images&IBLOCK_ID=3&TIMESTAMP="+time
				 + "&SIZE="+size;
		 return new Request(RequestType.REQUEST_UPDATE_IMAGES, TYPE_GET, url, null, listener, null);
	}
}
