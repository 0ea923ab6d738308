// Stands in for BSF 2.x's com.ibm.bsf.BSFException; carries an org.apache.bsf.BSFException (bsf 2.4.0).
package com.ibm.bsf;

public class BSFException extends Exception {
    public BSFException(org.apache.bsf.BSFException cause) {
        super(cause.getMessage(), cause);
    }
}
