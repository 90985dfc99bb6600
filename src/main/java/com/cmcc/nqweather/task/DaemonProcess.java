package com.cmcc.nqweather.task;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.InputStream;

/**
 * 守护进程：由 DaemonService 通过 app_process 启动，参数为 端口 包名 安装路径。
 * 连上服务的本地套接字 "nqweather.1" 并一直等待；连接断开（服务所在进程被杀）后，
 * 用 am startservice 重新拉起守护服务，然后退出（服务会再启动一个新的守护进程）。
 */
public class DaemonProcess {

	private static final String SOCKET_NAME = "nqweather.1";

	public static void main(String[] args) {
		String pkg = args.length > 1 ? args[1] : "com.cmcc.nqweather";
		LocalSocket socket = new LocalSocket();
		try {
			socket.connect(new LocalSocketAddress(SOCKET_NAME));
			InputStream is = socket.getInputStream();
			// 服务端不写数据，read 一直阻塞到连接断开
			while (is.read() != -1) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			Runtime.getRuntime().exec(new String[] { "am", "startservice", "-n",
					pkg + "/com.cmcc.nqweather.service.DaemonService" }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
