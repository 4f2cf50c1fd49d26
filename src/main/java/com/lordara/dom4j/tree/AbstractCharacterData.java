package com.lordara.dom4j.tree;

import org.dom4j.CharacterData;
import org.dom4j.Element;
import org.dom4j.tree.AbstractNode;

/** &lt;p&gt;&lt;code&gt;AbstractCharacterData&lt;/code&gt; is an abstract base class
 * for implementation inheritance of the major DOM interfaces.&lt;/p&gt;
 *
 * @see Node
 */

public abstract class AbstractCharacterData
		extends AbstractNode implements CharacterData {

	/**
	 * The path stops at the context. If the parent is null or is the context itself, only the
	 * relative step "text()" is returned.
	 */
	public String getPath(Element context) {
		Element parent = getParent();

		if ( parent != null && parent != context ) {
			return parent.getPath(context) + "/text()";
		}
		else {
			return "text()";
		}
	}

	/**
	 * Same rule as getPath, but built from the parent's unique path.
	 */
	public String getUniquePath(Element context) {
		Element parent = getParent();

		if ( parent != null && parent != context ) {
			return parent.getUniquePath(context) + "/text()";
		}
		else {
			return "text()";
		}
	}

	/** Appends the given piece of text to this node */
	public void appendText(String text) {
		// Replaces the whole text. With Java string concatenation, a null current text would be
		// joined as "null".
		setText( getText() + text );
	}

}
