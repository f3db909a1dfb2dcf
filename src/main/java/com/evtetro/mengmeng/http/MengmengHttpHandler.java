/*
 * Sits between the service classes and MengmengHttpClient. It builds URLs and request bodies,
 * wraps caller handlers in APIResponseHandler, and keeps a per-user file cache of GET results
 * keyed by the full query URL and uid. getFromCache answers first-page queries from that cache and
 * then from the network, dropping a network reply that matches what the cache already showed; get
 * turns to the cache only when no network is available. post sends objects as JSON bytes,
 * postStream sends picture streams as multipart parts, and upload performs a blocking multipart
 * POST by hand.
 */
package com.evtetro.mengmeng.http;

import android.accounts.NetworkErrorException;
import android.util.Pair;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.file.FileCache;
import com.evtetro.mengmeng.file.FileManager;
import com.evtetro.mengmeng.file.FileName;
import com.evtetro.mengmeng.util.Json;
import com.evtetro.mengmeng.vo.ResultVO;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 萌萌HTTP公共处理类
 * <p/>
 * 1、GET或POST返回{@link com.evtetro.mengmeng.vo.ResultVO} 类型的结果
 * 2、对错误进行处理
 * 3、进行异步多线程请求
 */
public final class MengmengHttpHandler {

    /**
     * 获取get参数
     * @param uri 前缀
     * @return
     */
    private static String getUrl(String uri,Map<String, String> params){
    	if (uri == null) {
    		return null;
    	} else {
    		StringBuffer url = new StringBuffer(uri);
    		url.append('?');
        	if (params != null) {
				Iterator<Entry<String, String>> iter = params.entrySet().iterator();
				while(iter.hasNext()){
					Entry<String, String> entry = iter.next(); 
					url.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
				}
			}
        	// Dropping the last character removes the trailing '&', or the lone '?' when there are
        	// no params. So "/c" with {start=0,size=10} gives "/c?start=0&size=10", and "/c" with
        	// null gives "/c". The pair order follows HashMap iteration, and this string is also
        	// the cache key.
        	return url.substring(0, url.length()-1);
    	}
    } 
    
    
    /**
     * 优先取缓存数据
     * @param uri
     * @param params
     * @param handler
     */
    public static void getFromCache(final Long uid, final String uri, final Map<String, String> params, final ResultHandler handler) {
    	//获取缓存数据后是否更新过数据
    	if (params == null || params.get("start") == null || params.get("start").equals(String.valueOf(0))) {
    		//这里加一个变量控制是否使用了缓存数据
    		final StringBuffer sb = new StringBuffer();
			// sb stays empty until a cached or network result has been delivered. After the cache
			// is shown it holds the cached data followed by the cached total, so "[...]" with
			// total 3 gives "[...]3".
			ResultHandler resultHandler = new ResultHandler() {
				@Override
				public void onResult(ResultVO result) {
					if(result.isOk()){
						// A successful reply is passed on, and written to the cache file, only
						// when its data plus total differs from sb, so identical network data does
						// not reach the caller twice. A reply with null data is always passed on.
						if (result.getData() == null || (!(result.getData()+result.getTotal()).equals(sb.toString()))) {
							sb.append(result.getData());
							FileManager.writeFile(FileName.getFileName(getUrl(uri, params),uid), result.toString());
							handler.onResult(result);
						}
					} else if (sb.length() == 0) {//没有缓存数据时错误也要交给调用者
						// A failure is held back once cached data has been delivered, so the
						// caller keeps the cached result instead of an error.
						handler.onResult(result);
					}
				}
			};
			// The cache is read before the GET is issued. If the cache callback runs only after a
			// successful network reply, the non-empty sb makes it skip.
			new FileCache().loadCache(getUrl(uri, params), uid, new FileCache.CacheCallBack() {
				@Override
				public void execute(String cache) {
					//首次先加载缓存数据
					if (cache != null && sb.length() == 0) {
						// A cache entry that fails to parse is logged and skipped, leaving sb
						// empty so the network result is delivered as usual.
						try {
							ResultVO result = Json.toObject(cache, ResultVO.class);
							handler.onResult(result);
							sb.append(result.getData());
							sb.append(result.getTotal());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			get(uid, uri, params, resultHandler);
    	} else {
    		get(uid, uri, params, handler);
    	}
    }

    
    
    /**
     * GET 请求，结果转为ResultVO对象
     *
     * @param uri
     * @param params
     * @param handler 处理结果
     */
    public static void get(long uid, String uri, Map<String, String> params, final ResultHandler handler) {
    	RequestParams requestParams = new RequestParams(params);
        try {
            // MengmengHttpClient.get throws NetworkErrorException, before anything is sent, when
            // no network is available. Errors after sending come back through APIResponseHandler
            // instead.
            MengmengHttpClient.get(uri, requestParams, new APIResponseHandler(handler));
        } catch (NetworkErrorException e) {
            // A uid of 0 skips the cache lookup. Either way, when there is no cached copy the
            // handler receives a ResultVO with success false, code 200 and the net_error message.
            if (uid != 0) {
            	new FileCache().loadCache(getUrl(uri, params), uid, new FileCache.CacheCallBack() {
        			@Override
        			public void execute(String cache) {
        				if (cache != null) {
    						try {
    							ResultVO result = Json.toObject(cache, ResultVO.class);
    							handler.onResult(result);
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    					} else {
    						ResultVO resultVO = new ResultVO();
    			            resultVO.setCode(200);
    			            resultVO.setMessage(MengmengConstant.getContext().getString(R.string.net_error));
    			            resultVO.setSuccess(false);
    			            handler.onResult(resultVO);
    					}
        			}
        		});
			} else {
				ResultVO resultVO = new ResultVO();
	            resultVO.setCode(200);
	            resultVO.setMessage(MengmengConstant.getContext().getString(R.string.net_error));
	            resultVO.setSuccess(false);
	            handler.onResult(resultVO);
			}
        }
    }

    /**
     * POST 请求，结果转为ResultVO对象
     *
     * @param uri
     * @param object 对象不需要经过序列化
     * @param handler
     */
    public static void post(String uri, Object object, final ResultHandler handler) {
        HttpEntity entity = null;
        if (object != null) {
            // A null object sends no entity at all. Otherwise the JSON text is encoded with the
            // platform default charset and sent as application/octet-stream.
            entity = new ByteArrayEntity(Json.toJson(object).getBytes());
        }
        MengmengHttpClient.post(uri, entity, "application/octet-stream", new APIResponseHandler(handler));
    }
    
    /**
    *  POST 请求发送流文件，结果转为ResultVO对象
    * 
    * @param uri
    * @param filename
    * @param inputstream
    * @param handler
    */
   public static void postStream(String uri,String filename,InputStream inputstream, final ResultHandler handler){
	   RequestParams requestParams = new RequestParams();
       // The final true lets the library close the stream once the part has been sent, so the
       // caller must leave it open until then.
       requestParams.put("picture", inputstream,filename, "image/JPEG",true); 
	   MengmengHttpClient.post(uri, requestParams, new APIResponseHandler(handler));
   }
   /**
    * @param url
    * @param filesList
    * @param handler
    */
   public static void postStream(String url,List<Pair<String,InputStream>> filesList, final ResultHandler handler){
       RequestParams requestParams = new RequestParams();
       // Every stream goes under the same part name "picture", each with its filename taken from
       // the pair's first element.
       for(Pair<String,InputStream> fileStream:filesList){
    	   //流在发送后关闭，不能在异步请求读取之前关闭
    	   requestParams.put("picture", fileStream.second,fileStream.first, "image/JPEG",true);
       }
	   MengmengHttpClient.post(url, requestParams, new APIResponseHandler(handler));
   }
   
   /**
    * 以multipart方式同步上传图片，返回服务器响应内容；响应码非200时返回null，出错时返回空串
    */
   public String upload(String targetURL,InputStream inputStream) {     
       // Blocks the calling thread for the whole transfer, so on Android it must run off the main
       // thread. Unlike the rest of this class, it is an instance method.
       int maxBufferSize = 8*1024;    
       DataOutputStream dos = null;
       BufferedReader reader = null;
       HttpURLConnection connection = null;    
       String lineEnd = "\r\n";    
       String twoHyphens = "--";    
       String boundary =  "--WebKitFormBoundarydtKMIEXU13RHBqGA"; 
       try {    
           URL url = new URL(targetURL);    
           connection = (HttpURLConnection) url.openConnection();    
           connection.setReadTimeout(100000);    
           connection.setConnectTimeout(100000);    
           connection.setDoInput(true);    
           connection.setDoOutput(true);    
           connection.setUseCaches(false);    
           connection.setRequestMethod("POST");    
           connection.setRequestProperty("Charset", "UTF-8");    
           connection.setRequestProperty("Content-Type", "multipart/form-data;"    
                   + "boundary=" + boundary);    
           dos = new DataOutputStream(connection.getOutputStream());    
           // The body is a single part: a boundary line, the part headers, a blank line, the raw
           // bytes, then a closing boundary ending in two hyphens.
           dos.writeBytes(new StringBuilder(twoHyphens).append(boundary).append(lineEnd).toString());    
           dos.writeBytes(new StringBuilder("Content-Disposition: form-data; name=\"picture\"").append(";filename=\"test.jpg\"").append(lineEnd).toString());    
           dos.writeBytes(new StringBuilder("Content-Type: image/jpeg").append(lineEnd).toString());    
           dos.writeBytes(lineEnd);   
           
           int bytesRead;    
           byte[] buffer = new byte[maxBufferSize];    
           bytesRead = inputStream.read(buffer, 0, maxBufferSize); 
           // Reads up to 8 KiB at a time and pauses 500 ms after each chunk, so a 40 KiB stream of
           // five chunks takes at least 2.5 seconds to write.
           while (bytesRead != -1) {  
           	   dos.write(buffer, 0, bytesRead);   
           	   Thread.sleep(500);
               bytesRead = inputStream.read(buffer, 0, maxBufferSize);  
           }     
           dos.writeBytes(lineEnd);    
           dos.writeBytes(new StringBuilder(twoHyphens).append(boundary).append(twoHyphens).append(lineEnd).toString());    
           inputStream.close();     
           int serverResponseCode = connection.getResponseCode();   
           if(serverResponseCode == 200){ 
              reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));    
              String line;    
              StringBuffer responseBuffer = new StringBuffer();    
               
              // readLine strips line breaks, so a multi-line response comes back joined into one
              // line.
              while ((line = reader.readLine()) != null) {    
                responseBuffer.append(line);    
              }    
              return responseBuffer.toString().trim();
           }     
           return null;
       } catch (Exception e) {    
           e.printStackTrace();    
       } finally{
    	   try {   
    		   if (connection != null) {    
        	       connection.disconnect();    
               }    
        	   if (reader != null) {
              	   reader.close();
        	   }
        	   if (dos != null) { 
             	   dos.close();    
        	   }
           } catch (IOException e) {   
              e.printStackTrace();    
    	   }    
       }   
       return "";
   }   
}
