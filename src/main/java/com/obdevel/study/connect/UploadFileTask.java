/*
 * Sends one multipart HTTP POST built from an UploadInfo and returns the response body as text.
 * getInstance lazily creates one shared instance. Each call to startUploadTaskByPost makes its own
 * DefaultHttpClient, adds every string parameter as a UTF-8 text part and every file parameter as
 * a file part, and posts to the info's URL. It reads the body only on status 200 and shuts the
 * client down afterwards, so no connection carries over between uploads.
 */
package com.obdevel.study.connect;

import com.obdevel.study.connect.beans.UploadInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class UploadFileTask {
	private static UploadFileTask instance = null;
	private static final String  CHARSET = "UTF-8"; //设置编码
	
	
	private UploadFileTask(){}
	
	/**
	 * The instance is created on the first call and returned on every later call; it keeps no
	 * per-upload state.
	 */
	public static UploadFileTask getInstance() {
		if (instance == null) {
			instance = new UploadFileTask();
		}
		return instance;
	}
	
	/**
	 * 开始上传
	 * @param uploadInfo 上传信息
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String startUploadTaskByPost(UploadInfo uploadInfo) throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        //设置超时
        httpclient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
        // The read timeout (set just above) and the connect timeout are both 60000 ms, one minute
        // each, so a stalled upload can wait up to a minute before throwing.
        httpclient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
        // This caps how long the client waits for a 100-continue reply before it sends the body,
        // also 60000 ms.
        httpclient.getParams().setIntParameter(CoreProtocolPNames.WAIT_FOR_CONTINUE, 60000);
        httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, CHARSET);//设置编码
        
        //实例化多部分表单对象 
        MultipartEntity multipartEntity = new MultipartEntity();
		
		//创建提交类型为post的 HttpPost对象
		HttpPost httpPost = new HttpPost(uploadInfo.getUrl());
		httpPost.setHeader("Connection", "Keep-Alive");
		// The builder stays empty unless a 200 response with an entity arrives, so any other
		// status returns an empty string, never null.
		StringBuilder sb = new StringBuilder();

		//设置字符串参数
		HashMap<String, String> stringParams = uploadInfo.getStringParams();
		if (stringParams != null && !stringParams.isEmpty()) {
			Iterator<Entry<String, String>> it = stringParams.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				Charset charset = Charset.forName(CHARSET);
				StringBody value = new StringBody(entry.getValue(), charset);
				multipartEntity.addPart(entry.getKey(), value);
			}
		}
		
		//设置文件参数
		HashMap<String, File> fileParams = uploadInfo.getFileParams();
		if (fileParams != null && !fileParams.isEmpty()) {
			Iterator<Entry<String, File>> it2 = fileParams.entrySet().iterator();
			while (it2.hasNext()) {
				Entry<String, File> entry = it2.next();
				// Each file part is declared as image/jpeg and named by its map key.
				FileBody fileBody = new FileBody(entry.getValue(), "image/jpeg");
				multipartEntity.addPart(entry.getKey(), fileBody);
			}
		}
		
		httpPost.setEntity(multipartEntity);
		// Exceptions from execute or from reading reach the caller only after the finally block
		// has run.
		try {
			HttpResponse response = httpclient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					InputStream in = httpEntity.getContent();
					// The reader uses the platform default charset, and readLine drops line
					// breaks, so a body of the two lines "a" and "b" comes back as "ab".
					BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
					String tempLine;
					while((tempLine=bReader.readLine())!=null){   
						sb.append(tempLine);   
					}
				}
			}
		} finally {
			// Aborting releases the connection and its stream whether or not the body was read; the
			// client made for this call is shut down with it.
			httpPost.abort();
			httpclient.getConnectionManager().shutdown();
		}
		return sb.toString();
	}

}
