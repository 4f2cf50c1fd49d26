/*
 * Unchecked exception that only carries the original failure as its cause.
 */
package com.lordara.dom4j.io;

class SAXModifyException extends RuntimeException
{
    protected SAXModifyException(Throwable cause) {
        super(cause);
    }

}
