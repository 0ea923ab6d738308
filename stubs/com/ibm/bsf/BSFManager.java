// Stands in for BSF 2.x's com.ibm.bsf.BSFManager; hands on to org.apache.bsf.BSFManager (bsf 2.4.0).
package com.ibm.bsf;

public class BSFManager {
    private org.apache.bsf.BSFManager manager = new org.apache.bsf.BSFManager();

    /** A null bean is left unregistered (the registry does not hold nulls). */
    public void registerBean(String beanName, Object bean) {
        if (bean != null) {
            manager.registerBean(beanName, bean);
        }
    }

    public BSFEngine loadScriptingEngine(String lang) throws BSFException {
        try {
            return new BSFEngine(manager.loadScriptingEngine(lang));
        } catch (org.apache.bsf.BSFException e) {
            throw new BSFException(e);
        }
    }
}
