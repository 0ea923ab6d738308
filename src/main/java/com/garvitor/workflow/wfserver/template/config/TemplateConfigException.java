/*
 * Checked exception for template configuration that cannot be built or read, with an optional
 * cause.
 */
package com.garvitor.workflow.wfserver.template.config;

 public class TemplateConfigException extends Exception {

     public TemplateConfigException(String message) {
         super(message);
     }
     public TemplateConfigException(String message,Throwable t) {
         super(message,t);
     }
 }
