package com.garvitor.workflow.wfbuilder.model.entity;

/**
 * Ошибка при отрисовке компонента
 */
public class PaintComponentException extends Exception {

}
