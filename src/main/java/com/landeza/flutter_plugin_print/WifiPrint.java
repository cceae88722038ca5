/*
 * Downloads a file over HTTP and streams its bytes to a printer socket on port 9100, then reports
 * true or false to one Flutter result. The constructor starts a ConnectThread at once. That thread
 * connects the socket, issues the GET, copies the body in 1024-byte chunks and closes the socket.
 * Replies are posted through a Handler, so result.success runs on the thread that built this
 * object rather than on the worker. The result field is cleared after the first reply, and later
 * posts find nothing to answer.
 */
package com.landeza.flutter_plugin_print;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public class WifiPrint {
	/**
	 * Read and cleared on the handler's thread only; the worker never touches it directly.
	 */
	MethodChannel.Result result;
	String path;

	ConnectThread connectThread;
	public WifiPrint(String ipAddress,String path,MethodChannel.Result result) {
		this.result=result;
		this.path=path;
		connectThread = new ConnectThread(ipAddress);
		connectThread.start();
	}

	/**
	 * Wraps the boolean in a Message so the reply crosses from the worker thread to the handler's
	 * thread.
	 */
	private void setResult( boolean success){
		Message message =new Message();
		message.obj=success;
		handler.sendMessage(message);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread running the constructor, which is
	 * where each reply is delivered.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(result!=null) {
				result.success(msg.obj);
			}
			result=null;
		}
	};

	 public  class ConnectThread extends Thread {
		String ipAddress;
		OutputStream mOutputStream;
		private Socket wifiSocket;

		ConnectThread(String ipAddress){
			this.ipAddress=ipAddress;
		}
		@Override
		 public void run() {
			 super.run();
			 try {
				 wifiSocket = new Socket();
				 wifiSocket.connect(new InetSocketAddress(ipAddress, 9100));
				 wifiSocket.setKeepAlive(true);
				 wifiSocket.setSoTimeout(10 * 60 * 1000);
				 // Any IOException while connecting or opening the output stream replies false
				 // without calling cancel.
				 setValue();

			 } catch (IOException e) {
				 setResult(false);
			 }
		 }

		 private void setValue() throws IOException {
			 mOutputStream = wifiSocket.getOutputStream();
			 getValue();
		 }

		 /**
		  * A non-200 status or any exception closes the socket and replies false. On 200, write
		  * closes the socket itself and its return value becomes the reply.
		  */
		 private void getValue(){

				 try {
					 HttpURLConnection conn;
					 URL path_url =new URL(WifiPrint.this.path);
					 conn = (HttpURLConnection) path_url.openConnection();
					 conn.setReadTimeout(60000);
					 conn.setConnectTimeout(60000);
					 conn.setRequestProperty("Charset", "UTF-8");
					 // 设置请求方式
					 conn.setRequestMethod("GET");
					 // 从网络获取数据
					 // HTTP请求状态码——200服务器响应成功 404找不到服务器资源 403访问拒绝
					 int code = conn.getResponseCode();
					 if (code == 200) {
						 // 得到网络返回的输入流
						 InputStream is = conn.getInputStream();
						 // 处理流
						 setResult(write(is));
						 conn.disconnect();
					 } else {
						 cancel();
						 setResult(false);
					 }
				 } catch (Exception e) {
					 cancel();
					 setResult(false);
				 }

		 }

		 /**
		  * Copies until read returns -1, in chunks of up to 1024 bytes. A null stream sends
		  * nothing but still returns true, and the socket is closed on every path.
		  */
		 public boolean write(InputStream bytes) {
			 try {
				 if(bytes!=null) {

					 byte[] buf = new byte[1024];
					 int ret = -1;
					 while ((ret = bytes.read(buf)) != -1) {
						 mOutputStream.write(buf, 0, ret);
					 }
				 }
				 cancel();
				 return true;
			 } catch (IOException e) {
				 Log.e("error",e.getMessage());
				 cancel();
				 return false;
			 }
		 }

		 /**
		  * Closes the stream before the socket and drops the outer reference to this thread; an
		  * IOException on the first close skips the rest.
		  */
		 public void cancel() {
			 try {
				 mOutputStream.close();
				 this.wifiSocket.close();
				 connectThread=null;
			 } catch (IOException e) {
			 }
		 }
	 }

}
