package com.lordara.dom4j.io;

import org.dom4j.Element;

/**
 * Interface to use with the <code>SAXModifier</code> to modify any
 * <code>Element</code> during a SAX read.
 * If an <code>Exception</code> occurs while the Document is processed, the
 * SAXModifier will turn it into a <code>SAXModifyException</code>.
 */
public interface ElementModifier
{
    /**
     * This is called when an <code>Element</code> is ready to be modified.
     *
     * @param element is the <code>Element</code> as it has currently been
     *  constructed during reading.
     * @return the <code>Element</code> that should be added to the Tree.
     *  This may be null if you wish to just drop the <code>Element</code>.
     * @exception Exception could happen for any number of reasons dependent
     *  on the implementation of this interface.  The SAXModifier catches
     *  Exceptions and throws <code>RuntimeExceptions</code>.
     */
    public Element modifyElement(Element element) throws Exception;

}
