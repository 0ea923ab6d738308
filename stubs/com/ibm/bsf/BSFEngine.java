// Stands in for BSF 2.x's com.ibm.bsf.BSFEngine; hands on to org.apache.bsf.BSFEngine (bsf 2.4.0).
package com.ibm.bsf;

public class BSFEngine {
    private org.apache.bsf.BSFEngine engine;

    BSFEngine(org.apache.bsf.BSFEngine engine) {
        this.engine = engine;
    }

    public Object eval(String source, int lineNo, int columnNo, Object expr) throws BSFException {
        try {
            return engine.eval(source, lineNo, columnNo, expr);
        } catch (org.apache.bsf.BSFException e) {
            throw new BSFException(e);
        }
    }
}
