/*
 * Sends e-mail through an SMTP host and port given on each call, either as a single HTML body or
 * as a plain-text/HTML alternative pair. Both public methods build the headers through
 * createEmptyMessage, then set the body and pass the message to Transport.send. Failures in any
 * stage are logged and reported as false instead of thrown; true means the transport accepted the
 * message. The static block must run before the logger initializer, which Java guarantees because
 * it comes first in the source.
 */
package com.garvitor.workflow.wfserver.stub.mail;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MailService {
	
    static Class mailServiceClass;
    static {
        // On the first class load the field is always null, so this resolves the class object
        // before the logger below reads it.
        if( mailServiceClass==null ) { mailServiceClass=classForName("com.garvitor.workflow.wfserver.stub.mail.MailService");}
    }
    /**
     * Static initializers run in source order, so mailServiceClass is already set when this runs.
     */
    private static Log logger = LogFactory.getLog(mailServiceClass);
    
	public static boolean send(String _recipientMail,
			String _senderMail,
			String _text,
			String _subject,
			String _senderName,
			String _mailServer,
			int portNumber) {		
		final String FUNCTION_PREFIX = "send mail";
		Message message;		
		try {
			message = createEmptyMessage(_mailServer, _recipientMail, _senderName, _senderMail, _subject,portNumber);
			// No charset is given, so JavaMail picks the encoding of the HTML string.
			message.setContent(_text, "text/html");
		} catch (MessagingException e) {
			logger.error(FUNCTION_PREFIX + "| MessagingException was caught while create message |" + e.getMessage(),e);
			return false;
		}
		try {
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			logger.error(FUNCTION_PREFIX + "| MessagingException was caught while send message |" + e.getMessage(),e);
			return false;
		}		 
	}
	
	public static boolean sendMultipart(String _recipientMail, 
			String _senderMail,String textPart,String htmlPart,String _subject,
			String _senderName,String _mailServer,int portNumber) {
		final String FUNCTION_PREFIX = "send mail multipart";		
		Message message;

		try {
			message = createEmptyMessage(_mailServer, _recipientMail, _senderName, _senderMail, _subject,portNumber);
		} catch (MessagingException e) {
			logger.error(FUNCTION_PREFIX + "| MessagingException caught creating headers for e-mail message |" + e.getMessage(),e);
			return false;
		}

        try {
        	MimeMultipart multipart=new MimeMultipart();        	
        	// In multipart/alternative, clients prefer the last part they can render, so adding
        	// the text part before the HTML part makes the HTML part preferred.
        	multipart.setSubType("alternative");
        	BodyPart textBodyPart = new MimeBodyPart();
        	textBodyPart.setText(textPart);
        	BodyPart htmlBodyPart= new MimeBodyPart();
        	htmlBodyPart.setContent( htmlPart, "text/html; charset=\"UTF-8\"" );
        	multipart.addBodyPart(textBodyPart);
        	multipart.addBodyPart(htmlBodyPart);
				
        	message.setContent(multipart);
        } catch (MessagingException e) {
            logger.error(FUNCTION_PREFIX + "| MessagingException caught creating body parts for e-mail message |" + e.getMessage(),e);
        	return false;
        }

        try { //Send e-mail message
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            logger.error(FUNCTION_PREFIX + "| MessagingException caught sending e-mail message |" + e.getMessage(),e);
        	return false;
        }		
	}
	
	private static Message createEmptyMessage(String _mailServer,String _recipientMail,String _senderName,
			String _senderMail,String _subject, int portNumber) throws MessagingException {
		Properties sessionProperties = new Properties();
		sessionProperties.put("mail.smtp.host", _mailServer);
		// JavaMail reads session settings through Properties.getProperty, which ignores non-String
		// values, so the port must be stored as text; for example 25 becomes "25".
		sessionProperties.put("mail.smtp.port",String.valueOf(portNumber));		
		// getInstance gives a new session on each call instead of a shared default, so each
		// message can use its own host and port.
		Session mailSession= Session.getInstance(sessionProperties,null);
		Message message= new MimeMessage(mailSession);
		// parse accepts a comma-separated list, so one string can name several recipients; a
		// malformed address raises an AddressException, which is a MessagingException.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(_recipientMail));
		// Builds the sender from the address and the display name as separate parts, so the name
		// is quoted or encoded as needed and becomes the personal part of From.
		InternetAddress str_From;
		try {
			str_From = new InternetAddress(_senderMail, _senderName);
		} catch (UnsupportedEncodingException e) {
			// Rewrapping the encoding failure lets callers handle only MessagingException.
			throw new MessagingException(e.getMessage(), e);
		}
		message.setFrom(str_From);
		message.setSubject(_subject);
		return message;
	}

    /**
     * The lookup failure is turned into an Error, so it surfaces from class initialization instead
     * of needing a checked catch.
     */
    static Class classForName(String className) {
         try {
             return Class.forName(className);
         }
         catch( ClassNotFoundException e ) {
             throw new NoClassDefFoundError(e.getMessage());
         }
     }
}
