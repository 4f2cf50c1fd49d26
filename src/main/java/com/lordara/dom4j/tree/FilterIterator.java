package com.lordara.dom4j.tree;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
  *  An implementation of the Iterator interface which filters
  *  objects when the hasNext() method is called.
  *
  */

public abstract class FilterIterator implements Iterator {

    protected Iterator proxy = null;
    private Object next = null;
    /**
     * Lookahead is lazy: nothing is read from proxy until the first hasNext or next call.
     */
    private boolean first = true;


    public FilterIterator(Iterator proxy) {
        this.proxy = proxy;
    }


    /**  Determines if the iteration has any more elements.
      *  Note this may calculate the next object in the underlying Iterator
      *  if required.
      */
    public boolean hasNext() {
        if (first) {
            next = findNext();
            first = false;
        }
        if (next != null) {
        return true;
        }
        else {
            return false;
        }
    }

    public Object next()
    throws NoSuchElementException {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object answer = next;
        // Fetches the following match now, so a later hasNext only has to look at next.
        next = findNext();
        return answer;
    }


    /** Removal is not supported
      */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**  Provides the implementation class with the opportunity to remove
      *  objects which should not be returned
      */
    protected abstract boolean matches(Object object);


    /**
     * Skips null elements as well as rejected ones, so null is never returned and can serve as the
     * end marker. Once exhausted, proxy is dropped and every later call returns null.
     */
    protected Object findNext() {
        if (proxy != null) {
            while (true) {
                if (!proxy.hasNext()) {
                    proxy = null;
                    return null;
                }
                Object nextObject = proxy.next();
                if (nextObject != null && matches(nextObject)) {
                    return nextObject;
                }
            }
        }
        return null;
    }
}
