/*
 * Checks the paths that AbstractCharacterData builds for a text node, using a minimal subclass
 * that holds only a parent element and a text string. The paths are derived by walking up from the
 * parent, so the test builds a root with two sibling item elements to show where an index appears
 * and where a context element cuts the path short.
 */
package com.lordara.dom4j.tree;

import static org.junit.Assert.assertEquals;

import java.io.Writer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Visitor;
import org.junit.Test;

public class AbstractCharacterDataTest {

	/* the least a node needs: a parent and a text */
	static class Text extends AbstractCharacterData {
		private Element parent;
		private String text;

		Text(Element parent, String text) {
			this.parent = parent;
			this.text = text;
		}

		public Element getParent() {
			return parent;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void accept(Visitor visitor) {
		}

		public String asXML() {
			return text;
		}

		public void write(Writer writer) {
		}
	}

	@Test
	public void pathsEndAtTheContext() {
		Element root = DocumentHelper.createDocument().addElement("root");
		root.addElement("item");
		// The text sits under the second item, so getUniquePath gives item[2], while getPath
		// leaves out the index.
		Text text = new Text(root.addElement("item"), "a");
		assertEquals("/root/item/text()", text.getPath(null));
		assertEquals("/root/item[2]/text()", text.getUniquePath(null));
		assertEquals("item[2]/text()", text.getUniquePath(root));
		assertEquals("text()", text.getPath(text.getParent()));
		assertEquals("item/text()", text.getPath(root));
		// With no parent there is nothing to walk up to, so the path is only the node step.
		assertEquals("text()", new Text(null, "b").getUniquePath(null));
	}

	@Test
	public void appendTextAddsToTheText() {
		Text text = new Text(null, "a");
		text.appendText("b");
		assertEquals("ab", text.getText());
	}
}
