package stubs.wangwang;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.HttpStandIn;

/**
 * Stands in for the WangWang alert gateway that com.cyrarex.lz.star.monitor.WangWangAlert posts
 * to (POST /alert with the form fields user, title, content). It prints each alert and keeps it.
 * Start: java stubs.wangwang.AlertGateway <port>, then run the pipeline with
 * -Dwangwang.gateway=http://127.0.0.1:<port>/alert
 */
public class AlertGateway extends HttpStandIn implements HttpHandler {
  private final List<Map<String, String>> alerts = new CopyOnWriteArrayList<Map<String, String>>();

  public AlertGateway(int port) throws IOException {
    super(port);
    server.createContext("/alert", this);
  }

  /** The alerts received so far, each as its form fields. */
  public List<Map<String, String>> getAlerts() {
    return alerts;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    Map<String, String> form = decodeForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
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
