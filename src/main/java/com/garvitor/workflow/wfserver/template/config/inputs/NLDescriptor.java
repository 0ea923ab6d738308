/*
 * Describes a notification list input and which initial actions and step actions it applies to.
 * After init sets the name, the builder calls setAvailableActionsAndInitialActions. That call
 * copies the matching nl entry's id lists from the notification configuration. The two
 * isThisNLAvailable queries then test membership in those lists.
 */
package com.garvitor.workflow.wfserver.template.config.inputs;

import com.garvitor.workflow.BuilderExternalClasses.INotificationConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 *  Notification List - it is "NL" definition,
 *  it has to have at least the name.
 */
public class NLDescriptor extends AbstractInputDescriptor implements INotificationConfig {

    /**
     * Both lists stay empty when no nl entry matches or nl_node is absent, so the availability
     * queries then return false.
     */
    private List availableActions = new ArrayList();
    private List availableInitialActions = new ArrayList();

    void setAvailableActionsAndInitialActions( Element notifyConfigRoot ) {
        Element NLNode =  notifyConfigRoot.getChild("nl_node");
        if( NLNode != null ){
            List NLList = NLNode.getChildren("nl");
            for( int i = 0; i < NLList.size(); i++ ){
                Element el_CNL = (Element)NLList.get(i);
                String nlName = el_CNL.getAttributeValue("name");
                // If several nl entries share this name, the last one processed wins.
                if(nlName.equals( getName() ) ){
                    String str_AllowedIASeq =
                        el_CNL.getChild("ia").getText();
                    String str_AllowedActionSeq =
                        el_CNL.getChild("action").getText();

                    availableInitialActions = parseIdSeqString(str_AllowedIASeq);
                    availableActions = parseIdSeqString(str_AllowedActionSeq);
                }
        }
        }
    }

        /**
         * Splits on colons, dropping empty tokens; e.g. "3::7" gives ["3", "7"], which are
         * compared as strings against action ids.
         */
        private List parseIdSeqString( String _idSequences ){
            final String delimetr = ":";
            ArrayList parsedList = new ArrayList();
            StringTokenizer st = new StringTokenizer( _idSequences, delimetr );
            while ( st.hasMoreTokens() ) {
                parsedList.add( st.nextToken() );
            }
            return parsedList;
        }

        public boolean isThisNLAvailableForAction( String actionId ){
            return availableActions.contains( actionId );
        }

        public boolean isThisNLAvailableForInitialAction( String actionId ){
            return availableInitialActions.contains(actionId);
        }



}
