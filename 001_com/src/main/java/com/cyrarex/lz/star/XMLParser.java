/*
 * Loads an XML document from the classpath once and answers XPath queries against it. Each getter
 * evaluates against the given node or, when it is null, the whole document. getClassInstance()
 * reads a class name through getString() and instantiates it reflectively.
 */
package com.cyrarex.lz.star;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLParser {

	private Document _doc;
	private XPath _xpath;
	private Log LOG = LogFactory.getLog(XMLParser.class);

	public XMLParser(String path) throws Exception {
		LOG.info("input xml:" + path);
		// A relative path resolves against this class's package and a leading slash against the
		// classpath root; a missing resource yields null, which parse() rejects.
		InputStream ins = XMLParser.class.getResourceAsStream(path);
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(true);
		// do not resolve external entities
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docFactory.setXIncludeAware(false);
		docFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		_doc = docBuilder.parse(ins);
		XPathFactory factory = XPathFactory.newInstance();
		_xpath = factory.newXPath();
	}

	/**
	 * String conversion of an expression that matches nothing does not give null, so the trimmed
	 * result is returned rather than the exception.
	 */
	public String getString(Node node, String xpathExpr) throws Exception {
		if (node == null)
			node = _doc;
		XPathExpression expr = _xpath.compile(xpathExpr);
		String value = (String) expr.evaluate(node, XPathConstants.STRING);
		if (value == null)
			throw new IllegalStateException("missing " + xpathExpr);
		return value.trim();
	}

	/**
	 * A query with no matches gives an empty list, not the exception.
	 */
	public NodeList getNodeList(Node node, String xpathExpr) throws Exception {
		if (node == null)
			node = _doc;
		XPathExpression expr = _xpath.compile(xpathExpr);
		NodeList nodes = (NodeList) expr.evaluate(node, XPathConstants.NODESET);
		if (nodes == null)
			throw new IllegalStateException("missing " + xpathExpr);
		return nodes;
	}

	/**
	 * Only the first matching node in document order is returned; no match throws.
	 */
	public Node getNode(Node parent, String xpathExpr) throws Exception {
		if (parent == null) {
			parent = _doc;
		}
		XPathExpression expr = _xpath.compile(xpathExpr);
		Node node = (Node) expr.evaluate(parent, XPathConstants.NODE);
		if (node == null) {
			throw new IllegalStateException("missing " + xpathExpr);
		}
		return node;
	}

	@SuppressWarnings("unchecked")
  public Object getClassInstance(Node node, String attr) throws Exception {
		String value = getString(node, attr);
		@SuppressWarnings("rawtypes")
    Class cls = Class.forName(value);
		return cls.newInstance();
	}
}
