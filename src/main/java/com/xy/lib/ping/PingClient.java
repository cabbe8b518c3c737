/*
 * Measures round-trip time to a TCP server on a background thread and reports it to a listener
 * held through a SoftReference. run connects first. In each cycle it writes the class's simple
 * name as a line, reads the reply with a 5-second timeout and reports the elapsed milliseconds. A
 * reply of "QuitClient" ends the loop. Every connect reports -1 first, and failures close the
 * socket so that a later cycle reconnects after a 5-second pause.
 */
package com.xy.lib.ping;

import com.xy.lib.util.LogUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.ref.SoftReference;
import java.net.Socket;

public class PingClient implements Runnable {
	private String TAG = getClass().getSimpleName();
	// Ping target from settings (hizhua.ping.host / hizhua.ping.port).
	private String serverIP = System.getProperty("hizhua.ping.host", "127.0.0.1");
	/**
	 * The port comes from the system property or defaults to 22221; the constructor replaces the
	 * host with its argument.
	 */
	private int  serverPort = Integer.getInteger("hizhua.ping.port", 22221);
	/**
	 * volatile so that stop() called from another thread is seen at the loop's next check.
	 */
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
	private SoftReference<PingListener> softDataServiceListener = null;

	public interface PingListener {
		void onPingBack(int delayMs);
	}
 
	public PingClient(PingListener dataService,String serverIP) {
		
		softDataServiceListener = new SoftReference<PingListener>(dataService);
		this.serverIP = serverIP;
		isRun = true;
	}


	public void stop() {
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
					// Example: a ping sent at 1000 ms and answered at 1045 ms reports 45.
					delay = System.currentTimeMillis() - time_send;
					sendMessage();
					if (rcvMsg.equals("QuitClient")) {
						isRun = false;
					}
				}else{
					// A read result of zero or less, such as -1 when the server closed the stream,
					// leads to a wait and a reconnect.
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
				// A read timeout or error drops the socket, and the null check at the top of the
				// loop then reconnects after 5 seconds.
				closeSocket();
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		closeSocket();
	}

	public SoftReference<PingListener> getSoftDataServiceListener() {
		return softDataServiceListener;
	}

	public void sendMessage() {
		if (getSoftDataServiceListener() != null &&  getSoftDataServiceListener().get() != null)
			getSoftDataServiceListener().get().onPingBack((int) delay);
	}
	private void connect(){
		try {
			// -1 tells the listener that there is no measurement while reconnecting.
			delay=-1;
			sendMessage();
			LogUtils.error(TAG,"Connect--------------");
			closeSocket();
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

	private void closeSocket(){
		try {
			if (pw != null) { 			pw.close();			}
			if (dis != null){ 	 		dis.close();		}
			if (is != null) {   		is.close();			}
			if(socket!=null) {			socket.close();		}
		} catch (IOException e) {
			e.printStackTrace();
		}
		pw = null;
		dis = null;
		is = null;
		socket = null;
	}

    public boolean isRun(){
    	return isRun;
	}
}
