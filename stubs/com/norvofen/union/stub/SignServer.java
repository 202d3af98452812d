// 替身：签名校验服务器。在127.0.0.1上运行的小HTTP服务器，总是拒绝（回应 渠道号(false)）
package com.norvofen.union.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Answers every path with status 200 and the last raw, undecoded channelId query value followed by
 * "(false)".
 */
public class SignServer {

	private final HttpServer mServer;

	// 在127.0.0.1的空闲端口上启动
	public SignServer() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String channelId = "";
				String query = exchange.getRequestURI().getRawQuery();
				for (String pair : (query == null ? "" : query).split("&")) {
					if (pair.startsWith("channelId=")) {
						channelId = pair.substring("channelId=".length());
					}
				}
				byte[] body = (channelId + "(false)").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
	}

	// 校验地址，作为配置 SignUrl 使用
	public String url() {
		return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort() + "/sign";
	}

	public void stop() {
		mServer.stop(0);
	}
}
