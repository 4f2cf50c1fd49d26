package com.lordara.dom4j.rule;

import org.dom4j.Node;

/**  The object upon which an action must be performed for a particular
  *  Pattern such as a script or some Java code to be invoked.
  *
  *
  **/

public interface Action {

    /**  Something which can perform an action on a given node.
      *  The Action object can be an arbitrary Java object.
      *  When the Node matches the associated Pattern the &lt;code&gt;run(Node)&lt;/code&gt;
      *  method will be called
      *
      *  @param node the node to perform some action on
      *
      */
    public void run(Node node) throws Exception;
}
