/*
 * Measures round-trip delay to a TCP server by repeatedly writing a ping line and timing the
 * reply, and reports each result to a listener. run() is meant to be executed on its own thread:
 * it connects, then every 5 seconds calls send(), reads one reply and hands the delay in
 * milliseconds to sendMessage(), or -1 when the stream ended or failed. connect() replaces the
 * socket and all three streams, which the loop and send() then share. closeSelf() only clears a
 * flag, so the loop stops at its next check and then closes the streams and socket.
 */
package com.pelrimex.common;

import android.os.Message;

import com.pelrimex.listener.DataServiceListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.ref.SoftReference;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 对服务器的。ping 对应ping命令。但更可靠
 */
public class PingClientBF implements Runnable {
    private String TAG = "ping";

    private String serverIP = "203.0.113.10";//默认的 设置可修改
    private int serverPort = 22221;
    /**
     * Written by closeSelf() on the caller's thread and read by the loop on the ping thread;
     * volatile makes the change visible there.
     */
    private volatile boolean isRun = true;
    private Socket socket = null;

    private PrintWriter pw;
    private InputStream is;
    private DataInputStream dis;
    private int rcvLen;
    /**
     * A single read takes at most 4096 bytes; a longer reply is split across several rounds.
     */
    byte[] buff = new byte[1024 * 4];
    private String rcvMsg;
    /**
     * Set in send() just before writing, so delay is the time from writing the ping until read()
     * returns.
     */
    private long time_send;
    private long delay;

    /**
     * The listener is held softly, so if it has been reclaimed, sendMessage() drops results
     * instead of keeping it alive.
     */
    private SoftReference<DataServiceListener> softDataServiceListener = null;
    private int Msg_What;

    public PingClientBF(DataServiceListener l, int Msg_What) {
        softDataServiceListener = new SoftReference<>(l);
        this.Msg_What = Msg_What;
        isRun = true;
    }

    public PingClientBF(DataServiceListener l, int Msg_What, String serverIP) {
        softDataServiceListener = new SoftReference<>(l);
        this.Msg_What = Msg_What;
        this.serverIP = serverIP;
        isRun = true;
    }

    /**
     * The thread may still finish a blocking read of up to 5 seconds and a 5-second sleep before
     * the loop sees the flag.
     */
    public void closeSelf() {
        LogUtils.e(TAG, "close-----------------");
        isRun = false;
    }

    /**
     * With no writer yet, this call only tries to connect and sends nothing, but time_send is
     * still updated.
     */
    public void send()//向服务器 端发送消息
    {
        time_send = System.currentTimeMillis();
        if (pw != null) {
            pw.println(TAG);
            pw.flush();    //清空buffer
        } else {
            connect();
        }
    }

    @Override
    public void run() {
        connect();
        while (isRun) {
            if (socket != null && socket.isConnected()) {
                LogUtils.e(TAG, "ping client is run");
                send();
                try {
                    // Blocks for at most 5 seconds because of the socket timeout set in connect();
                    // a timeout arrives as SocketTimeoutException.
                    rcvLen = dis.read(buff);
                    LogUtils.e(TAG, "rcvLen--------：" + rcvLen);
                    if (rcvLen > 0) {
                        rcvMsg = new String(buff, 0, rcvLen, "utf-8");
                        LogUtils.e(TAG, "run: 收到消息:" + rcvMsg);
                        // For example, a ping written at t=1000 ms and answered at t=1042 ms gives
                        // a delay of 42.
                        delay = System.currentTimeMillis() - time_send;
                        LogUtils.e(TAG, "ping delay-------------------:" + delay);
                        sendMessage();//向上层消息
                        if (rcvMsg.equals("QuitClient")) {
                            isRun = false;
                        }

                    } else {
                        // read() returned -1, meaning the server closed the stream, so -1 is
                        // reported and the connection is rebuilt after a pause.
                        delay = -1;
                        sendMessage();
                        try {
                            Thread.sleep(1000 * 5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connect();
                        // Skips the sleep at the bottom of the loop, since this branch has already
                        // waited 5 seconds.
                        continue;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A timeout reports nothing and keeps the socket, so the next round simply
                    // pings again; any other error reports -1 and reconnects at once.
                    if (!(e instanceof SocketTimeoutException)) {
                        delay = -1;
                        sendMessage();
                        connect();
                    }
                }
                try {
                    Thread.sleep(1000 * 5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // No socket exists, for example because the last connect failed, so wait 5 seconds
                // before retrying.
                try {
                    Thread.sleep(1000 * 5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connect();
            }
        }
        // Runs only after the loop ends, and releases the writer, both input streams and the
        // socket of the last connection.
        try {
            if (pw != null) {
                pw.close();
            }
            if (dis != null) {
                dis.close();
            }
            if (is != null) {
                is.close();
            }
            if (socket != null) {
                socket.close();
            }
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
        // The long delay is boxed into a Long; -1 signals a lost connection.
        msg.obj = delay;
        if (getSoftDataServiceListener() != null && getSoftDataServiceListener().get() != null) {
            getSoftDataServiceListener().get().sendMessage(msg);
        }

    }

    private void connect() {
        try {
            LogUtils.e(TAG, "Connect--------------");
            if (socket != null) {
                // Clearing the field before closing means that if the new Socket constructor
                // throws, socket stays null and run() goes to its retry branch.
                Socket old = socket;
                socket = null;
                old.close();
            }
            socket = new Socket(serverIP, serverPort);
            // Makes read() give up after 5 seconds without data.
            socket.setSoTimeout(1000 * 5);//5秒无响应就超时
            pw = new PrintWriter(socket.getOutputStream(), true);
            is = socket.getInputStream();
            dis = new DataInputStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
