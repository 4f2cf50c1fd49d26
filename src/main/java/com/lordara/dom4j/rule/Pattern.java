package com.lordara.dom4j.rule;

import org.dom4j.Node;
import org.dom4j.NodeFilter;

/** A matching pattern as found in the W3C document
  *  &lt;a href="http://www.w3.org/Style/XSL/"&gt;eXtensible Stylesheet Language (XSL)&lt;/a&gt;&lt;br&gt;
  *  &lt;a href="http://www.w3.org/TR/xslt"&gt;XSL Transformations (XSLT)&lt;/a&gt;&lt;br&gt;
  */

public interface Pattern extends NodeFilter {

    /**  Indicates whether or not the given node matches this filter.
      *
      *  @param node the node at which to evaluate the pattern
      *  @return true if the node matches the pattern
      */
    public boolean matches(Node node);

    /** This method returns the priority of the pattern
      *
      */
    public double getPriority();

    /** This method returns the Pattern union for this pattern.
      *  A union pattern is a pattern of the form &lt;i&gt;&lt;code&gt;a&lt;/code&gt;&lt;/i&gt;
      *  or &lt;i&gt;&lt;code&gt;b&lt;/code&gt;&lt;/i&gt;
      *  The patterns for &lt;i&gt;&lt;code&gt;a&lt;/code&gt;&lt;/i&gt; and
      *  &lt;i&gt;&lt;code&gt;b&lt;/code&gt;&lt;/i&gt; can be got from the
      *  &lt;code&gt;getUnionPatterns()&lt;/code&gt; method
      */
    public Pattern[] getUnionPatterns();

    /** Returns the node type this pattern can match.
      *
      *  @return the node type that the pattern can match
      */
    public short getMatchType();

    /** Returns the name of the node this pattern can match.
      *
      *  @return the name of the node this pattern can match.
      *  For pattern objects that match more than one name
      *  like the element(*) pattern then null must be returned
      */
    public String getMatchesNodeName();

	/** This constant value represents a pattern that can match any
	 *  node
	 */
	public static final short ANY_NODE = 0;

	/** This constant value represents a pattern that can match none
	 *  node
	 */
	public static final short NONE = 9999;

	/** This value is the total number of types of pattern that can
	 *  match a node. This is not the same as the number of NodeTypes
	 *  as in the document itself as this includes ALL and NONE
	 *  pattern types
	 */
	public static final short NUMBER_OF_TYPES = 14;

    /**
     * Priority a pattern reports when it has nothing more specific. Note that NONE is 9999, not a
     * value below NUMBER_OF_TYPES (14), so a table sized by NUMBER_OF_TYPES cannot be indexed by
     * NONE directly.
     */
    public static final double DEFAULT_PRIORITY = 0.5;
}
