package stubs.wangwang;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the WangWang alert gateway that com.cyrarex.lz.star.monitor.WangWangAlert posts
 * to (POST /alert with the form fields user, title, content). It prints each alert and keeps it.
 * Start: java stubs.wangwang.AlertGateway <port>, then run the pipeline with
 * -Dwangwang.gateway=http://127.0.0.1:<port>/alert
 */
public class AlertGateway implements HttpHandler {
  private final HttpServer server;
  private final List<Map<String, String>> alerts = new CopyOnWriteArrayList<Map<String, String>>();

  public AlertGateway(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/alert", this);
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** The alerts received so far, each as its form fields. */
  public List<Map<String, String>> getAlerts() {
    return alerts;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    InputStream in = exchange.getRequestBody();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n = in.read(buf); n > 0; n = in.read(buf))
      body.write(buf, 0, n);
    Map<String, String> form = new LinkedHashMap<String, String>();
    for (String pair : body.toString("UTF-8").split("&")) {
      int i = pair.indexOf('=');
      if (i > 0)
        form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
    }
    int status = "POST".equals(exchange.getRequestMethod()) && form.containsKey("user") ? 200 : 400;
    if (status == 200) {
      alerts.add(form);
      System.out.println("ALERT to " + form.get("user") + ": " + form.get("title") + "\n" + form.get("content"));
    }
    exchange.sendResponseHeaders(status, -1);
    exchange.close();
  }

  public static void main(String[] args) throws IOException {
    AlertGateway gateway = new AlertGateway(Integer.parseInt(args[0]));
    gateway.start();
    System.out.println("alert gateway on http://127.0.0.1:" + gateway.getPort() + "/alert");
  }
}
