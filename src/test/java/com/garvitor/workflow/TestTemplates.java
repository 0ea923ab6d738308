package com.garvitor.workflow;

import java.io.StringReader;
import java.util.ArrayList;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.communication.WorkflowServerConnector;
import com.garvitor.workflow.wfbuilder.model.container.template.TemplateInfo;

/** Stores templates through the builder's own connector, as the builder saves them. */
public final class TestTemplates {
  public static final String GROUP_ID = "1", PROCESS_TYPE_ID = "1";
  public static final String NO_VARIABLES = "<root_node><template_variables/><initial_actions_node/>"
      + "<meta_data><meta_initial_actions/><meta_steps_acttions/></meta_data></root_node>";

  public static Element xml(String text) throws Exception {
    return (Element) new SAXBuilder().build(new StringReader(text)).getRootElement().detach();
  }

  public static WorkflowServerConnector connector() {
    com.garvitor.DrasaVio.InternalLogger.set_PW(new java.io.PrintWriter(System.out, true));
    return new WorkflowServerConnector("127.0.0.1", TestServer.BUILDER_PORT, 4096);
  }

  /** Writes a new template (or a new version of templateId) and returns the id the server gives it. */
  public static String store(String templateId, String name, String templateXml, String variablesXml) throws Exception {
    TemplateInfo info = new TemplateInfo();
    info.setTypeForTheChildProceses(new Id_LabelStructure("Test", PROCESS_TYPE_ID));
    byte[] picture = {1, 2, 3};
    // the pieces the builder sends for a template without variables, conditions, user selectors or notifications
    String id = connector().writeWorkflowTemplate(templateId, name, GROUP_ID, xml(templateXml),
        xml(variablesXml == null ? NO_VARIABLES : variablesXml), "description of " + name, xml("<root/>"),
        xml("<root><beans/></root>"), picture, xml("<root><SELECT_AND_ASSIGMENT_NEXT_STEP/><SELECTED_AT_INITIALIZATION/><FINISHED_ACTIONS/></root>"),
        "model".getBytes(), xml("<root/>"), xml("<root><nl_node/></root>"), new ArrayList(), picture, info);
    if (id == null) throw new IllegalStateException("template " + name + " was not stored");
    return id;
  }
}
