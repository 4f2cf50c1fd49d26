package com.lordara.dom4j.util;

/**
  * Defines the interface used to provide controlled access to a single,
  * system-wide instance of an arbitrary object.
  *
  */
public interface SingletonStrategy {
    /**
      * Sets the singleton class name for this strategy.
      */
    public void setSingletonClassName(String singletonClassName);

    /**
      * Retrieves a single, system-wide instance of an arbitrary
      * object. If the object doesn't already exist, an instance will
      * automatically be created.
      *
      * @exception RuntimeException if the strategy has been
      * improperly configured, or if the instance cannot be created.
      */
    public Object instance();

    /**
      * Resets the singleton instance in this strategy.
      */
    public void reset();
}
