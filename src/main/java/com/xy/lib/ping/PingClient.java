package com.pelrimex.common;

import android.os.Message;

import com.pelrimex.listener.DataServiceListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.ref.SoftReference;
import java.net.Socket;

public class PingClient implements Runnable {
	private String TAG = getClass().getSimpleName();
	private String serverIP = "203.0.113.20";
	private int  serverPort = 22221;
	private volatile boolean isRun = true;
	private PrintWriter pw;
	private DataInputStream dis;
	private InputStream is;
	private Socket socket = null;
	private String rcvMsg;
	byte[] buff = new byte[4096];
	private  int rcvLen ;
	private long time_send;
	private long delay;
	private SoftReference<DataServiceListener> softDataServiceListener = null;

	private int Msg_What;
 
	public PingClient(DataServiceListener dataService,int Msg_What,String serverIP) {
		
		softDataServiceListener = new SoftReference<DataServiceListener>(dataService);
		this.Msg_What = Msg_What;
		this.serverIP = serverIP;
		isRun = true;
	}


	public void closeSelf() {
		isRun = false;
	}
	
	public void send(){
		time_send = System.currentTimeMillis();
		if(pw != null) {
			pw.println(TAG);
			pw.flush();
		}else
			connect();
	}

	public void run() {
		connect();
		while (isRun) {
			if(socket==null || !socket.isConnected()){
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				connect();
				continue;
			}
			send();
			try {
				rcvLen = dis.read(buff);
				if (rcvLen>0) {
					rcvMsg = new String(buff, 0, rcvLen, "utf-8");
					delay = System.currentTimeMillis() - time_send;
					sendMessage();
					if (rcvMsg.equals("QuitClient")) {
						isRun = false;
					}
				}else{
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					connect();
					continue;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			if (pw != null) { 			pw.close();			}
			if (dis != null){ 	 		dis.close();		}
			if (is != null) {   		is.close();			}
			if(socket!=null) {			socket.close();		}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public SoftReference<DataServiceListener> getSoftDataServiceListener() {
		return softDataServiceListener;
	}

	public void sendMessage() {
		Message msg = new Message();
		msg.what = Msg_What;
		msg.obj = delay;
		if (getSoftDataServiceListener() != null &&  getSoftDataServiceListener().get() != null)
			getSoftDataServiceListener().get().sendMessage(msg);
	}
	private void connect(){
		try {
			delay=-1;
			sendMessage();
			LogUtils.e(TAG,"Connect--------------");
			socket = new Socket(serverIP, serverPort);
			socket.setSoTimeout(5000);
			pw = new PrintWriter(socket.getOutputStream(), true);
			is = socket.getInputStream();
			dis = new DataInputStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AssertionError e){
			e.printStackTrace();
		}
	}

    public boolean isRun(){
    	return isRun;
	}
}
