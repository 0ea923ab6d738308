/*
 * Command-line admin tool that either hosts a local control server or sends it one command over a
 * socket, and the server loads and manages a workflow server by reflection. The client frames a
 * "command=..." properties text behind a zero-padded ten-digit length and reads back one status
 * byte. The server thread handles one request per connection, parses it as properties and starts,
 * stops or restarts the workflow server. The workflow class and instance are held in shared
 * WFAdmin fields, which the synchronized server methods and a monitor thread both read and clear.
 */
package com.garvitor.services;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

/**
 * Workflow Admin utility
 */
public class WFAdmin {

	/**
	 * Lazily resolved Class objects for String and Properties, cached on first use to build the
	 * parameter types of the reflective initServer lookup.
	 */
	static Class stringClass;
	static Class propertiesClass;
	
	private static final String COMMAND_STARTUP 			= "startup";
	private static final String COMMAND_STARTUP_WITH_WORKFLOW 			= "startupwithwf";
	private static final String COMMAND_SHUTDOWN 			= "shutdown";
	private static final String COMMAND_START_WF 			= "startwf";
	private static final String COMMAND_STOP_WF 			= "stopwf";
	private static final String COMMAND_RESTART_WF 			= "restartwf";

	/**
	 * Commands that are forwarded to an already running server; the two startup commands are not
	 * listed because they run the server in this process.
	 */
	private static final List   SENDABLE_COMMANDS = new ArrayList();
	static {
		SENDABLE_COMMANDS.add(COMMAND_SHUTDOWN);
		SENDABLE_COMMANDS.add(COMMAND_START_WF);
		SENDABLE_COMMANDS.add(COMMAND_STOP_WF);
		SENDABLE_COMMANDS.add(COMMAND_RESTART_WF);
	}

	/**
	 * Read from the ini key workflow_admin_port, falling back to 10033; the client and the server
	 * use the same value.
	 */
	private int port;
	private static final String hostName = "localhost";
	private String logFileName = null;
	private String iniPath = null;
	private WFAdminServer wfAdminServer;
	private Properties currentConfiguration;
	private Class workflowServerClass;
	private Object workflowServerObject;

	/**
	 * Expects ini path and command, plus an optional log path; with fewer than two arguments only
	 * the help text is printed.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			showHelp();
			return;
		}
		
		String logFileName = null;
		if (args.length >= 3) {
			logFileName = args[2];
		}
		
		String iniPath = args[0];
		WFAdmin wfAdmin = new WFAdmin(iniPath, logFileName);
		String cmd = args[1];
		wfAdmin.execute(cmd);
	}
	
	/**
	 * Left-pads with zeros up to the given width, so "16" at width 10 becomes "0000000016"; a
	 * value already that long or longer is returned unchanged.
	 */
	private static String extendString(String value, int length) {
		while (value.length() < length) {
			value = "0" + value;
		}
		return value;
	}


	private static void showHelp() {
		System.out.println("Arguments should be as follows: ");
		System.out.println("[1] full path to GarviTor ini file");
		System.out.println("[2] command (startup, startupwithwf, shutdown, startwf, stopwf, restartwf)");
		System.out.println("[3] (optional) full path to logfile - if not specified output goes to console");
	}
	
	/**
	 * Appends the full stack trace on a new tab-indented line after the message and passes the
	 * result to the plain log method, so it gets the same timestamp and destination.
	 */
	private void log(String msg, Throwable thr) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		thr.printStackTrace(printWriter);
		
		log(new StringBuffer().append(msg).append("\n\t").append(stringWriter.toString()).toString());
	}
	
	/**
	 * Every call prefixes the current time, then reopens the log file in append mode, writes one
	 * CRLF-terminated line and closes it again; with no log file configured the line goes to
	 * standard output.
	 */
	private void log(String msg) {
		msg = new StringBuffer(50).append(new Date()).append(" - ").append(msg).toString();
		
		if(logFileName != null) {
			try {
				// The file name carries a day suffix, so messages from different days go to
				// separate files.
				String timestampedLogFileName = createTimestampedLogFileName(logFileName);
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(timestampedLogFileName,true));
				try {
					bufferedWriter.write(new StringBuffer().append(msg).append("\r\n").toString());
					bufferedWriter.flush();
				} finally {
					bufferedWriter.close();
				}
			} catch(IOException e) {
				// A failed file write does not lose the message; it is printed to the console with
				// the error text in front.
				System.out.println ("(logfile failure: " + e.getMessage() + ") " + msg);
			} 
		}
		else {
			System.out.println(msg);
		}
	}

	private static String createTimestampedLogFileName(final String logFileName) {
		return new StringBuffer().append(logFileName).append(".").append(getCurrentDateString()).toString();
	}
	
	/**
	 * Builds a dd-mm-yyyy string with zero padding; for example day 5 of month 3 gives "05-03-"
	 * followed by the four-digit year.
	 */
	private static String getCurrentDateString() {
		Calendar calendar = new GregorianCalendar();
		Date date = new Date(System.currentTimeMillis());
		calendar.setTime(date);
		StringBuffer buf_date = new StringBuffer("dd-mm-yyyy".length());
		int yyyy = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added to get the usual month number.
		int mm   = calendar.get(Calendar.MONTH) + 1;
		int dd   = calendar.get(Calendar.DAY_OF_MONTH);
		
		if(dd < 10) buf_date.append("0");
		buf_date.append(dd).append("-");
		if(mm < 10) buf_date.append("0");
		buf_date.append(mm).append("-");
		buf_date.append(yyyy);
		return buf_date.toString();
	}
	
	/**
	 * A missing or unreadable ini file is tolerated by using empty properties, which makes the
	 * port fall back to its default; a null log name leaves output on the console.
	 */
	public WFAdmin(String iniPath, String logFileName) throws Exception {
		this.iniPath = iniPath;
		try {
			currentConfiguration = readIni(iniPath);
		}
		catch (IOException e) {
			currentConfiguration = new Properties();
		}
		port = resolveWFAdminPort();
		if (logFileName != null) {
			this.logFileName = logFileName;
		}
	}

	protected void finalize() {
		log(new StringBuffer(getClass().getName()).append(" finalized").toString());
	}
	
	private static Properties readIni(String iniPath) throws IOException {
		Properties properties = new Properties();
		FileInputStream iniStream = new FileInputStream(iniPath);
		try {
			properties.load(iniStream);
		} finally {
			iniStream.close();
		}
		return properties;
	}

	/**
	 * A non-numeric port value makes parseInt throw NumberFormatException, which propagates out of
	 * the constructor.
	 */
	private int resolveWFAdminPort() {
		String strWFAdminPort = currentConfiguration.getProperty("workflow_admin_port", "10033");
		return Integer.parseInt(strWFAdminPort);
	}
	
	/**
	 * Dispatches on the exact command string: startup runs the server here, startupwithwf also
	 * sends startwf to it, sendable commands go to a running server, and anything else is only
	 * logged.
	 */
	public void execute(String cmd) {
		if (cmd != null) {
			log(new StringBuffer().append("Trying to execute command [").append(cmd).append("]").toString());
			if (cmd.equals(COMMAND_STARTUP)) {
				startup();
			} else if (cmd.equals(COMMAND_STARTUP_WITH_WORKFLOW)) {
			    // The server socket is already bound and listening once startup returns, so the
			    // following connection is queued even if the server thread has not yet reached
			    // accept.
			    startup();
                int startResponse = sendCommand(COMMAND_START_WF);
                if (startResponse != WFAdminServer.RESPONSE_OK) {
                    log(new StringBuffer().append("Command [").append(COMMAND_START_WF).append("] was not processed by the server (reply ").append(startResponse).append(")").toString());
                }
			} else if (SENDABLE_COMMANDS.contains(cmd)) {
				int response = sendCommand(cmd);
				if (response != WFAdminServer.RESPONSE_OK) {
					log(new StringBuffer().append("Command [").append(cmd).append("] was not processed by the server (reply ").append(response).append(")").toString());
				}
			} else {
				log(new StringBuffer().append("Unregistered command: [").append(cmd).append("]").toString());
			}
		} else {
			log("Command not specified.");
		}
	}
	
	/**
	 * Creating WFAdminServer binds the socket; start then runs the accept loop on its own
	 * non-daemon thread, so the process keeps running after main returns.
	 */
	public void startup() {
		try {
			wfAdminServer = new WFAdminServer(this, port, hostName);
			wfAdminServer.start();
		} catch (Exception e) {
			log("An error has occured starting WFAdminServer: ", e);
		}
	}
	
	/**
	 * Returns the single response byte, 0 if the connection or write failed, or -1 if the server
	 * closed the connection without replying.
	 */
	private int sendCommand(String command) {
		int serverResponse = 0;
		Socket clientSocket = null;
		try {
			clientSocket = new Socket(InetAddress.getByName(hostName), port);
			InputStream is = clientSocket.getInputStream();
			OutputStream os = clientSocket.getOutputStream();
			
			// request: zero-padded length prefix followed by the properties text
			String cmd = new StringBuffer().append("command=").append(command).toString();
			// For "command=shutdown" the payload is 16 characters, so the prefix sent is
			// "0000000016" and the request totals 26 bytes.
			String requestLength = extendString (Integer.toString(cmd.length()), WFAdminServer.SEGMENT_SIZE_LENGTH);
			os.write(requestLength.getBytes());
			os.write(cmd.getBytes());
			os.flush();
			
			serverResponse = is.read();
		} catch (IOException ex) {
			log(new StringBuffer().append("Error sending command [").append(command).append("]: ").toString(), ex);
		} finally {
			resetSocket(clientSocket);
		}
		return serverResponse;
	}

	private static void resetServerSocket(ServerSocket serverSocket) {
	    if (serverSocket != null) {
	        try {
	            serverSocket.close();
	        } catch (IOException ignored) {
	        }
	    }
	}

	/**
	 * Closes both streams and then the socket, ignoring each failure separately so one error does
	 * not stop the remaining closes.
	 */
	private static void resetSocket(Socket socket) {
		if (socket != null) {
			try {
				socket.getOutputStream().close();
			} catch (IOException ignored) {
			}
			try {
				socket.getInputStream().close();
			} catch (IOException ignored) {
			}
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
	
	/**
	 * Polls the loaded workflow server once a second through its isServerAlive method and, when it
	 * reports not alive, tells the admin server that the workflow finished.
	 */
	static class WorkflowMonitor extends Thread {
        private boolean terminated;
        private final WFAdmin wfAdmin;

        WorkflowMonitor(WFAdmin wfAdmin) {
            this.wfAdmin = wfAdmin;
            terminated = false;
        }

        public void run() {
			// Starts false, so an exception on the very first poll ends the loop and reports the
			// workflow as finished; after that, a failed poll keeps the previous result.
			boolean isAlive = false;
			do {
				try {
					Method method = wfAdmin.workflowServerClass.getMethod("isServerAlive", new Class[] {});
					isAlive =  ((Boolean)method.invoke(wfAdmin.workflowServerObject, new Object[] {})).booleanValue();
				}
				catch (Exception e) {
					wfAdmin.log("WorkflowMonitor: WARNING! Can not monitor workflow state. " +
								"Possibly its version does not support monitoring.");
				}

				if (isAlive) {
					try {
						Thread.sleep(1000);
					}
					catch (InterruptedException e) {
						// Interrupts arrive from stopWorkflowMonitor; only when terminate was
						// called first does the thread exit without notifying, otherwise polling
						// resumes.
						if (terminated) {
							return;
						}
					}
				}
			} while (isAlive);
			wfAdmin.wfAdminServer.notifyWorkflowFinished();
        } 

        public void terminate() {
            terminated = true;
        }
    }

	/**
	 * Registered as a JVM shutdown hook, so on process exit the admin server is stopped and any
	 * running workflow is shut down.
	 */
	static class WFAdminServerShutdownHook extends Thread {
		private WFAdminServer wfAdminServer;
		private final WFAdmin wfAdmin;

		public WFAdminServerShutdownHook(WFAdmin wfAdmin, WFAdminServer wfAdminServer) {
			this.wfAdmin = wfAdmin;
			this.wfAdminServer = wfAdminServer;
		}

		public void run() {
			wfAdmin.log("ShutdownHook started");
			wfAdminServer.die();
			wfAdmin.log("ShutdownHook finished");
		}
	}

	/**
	 * Accept loop of the admin protocol; requests are at most REQUEST_LENGTH payload bytes behind
	 * a SEGMENT_SIZE_LENGTH-digit decimal prefix, and each gets one RESPONSE_OK or RESPONSE_ERROR
	 * byte.
	 */
	static class WFAdminServer extends Thread {
		public final int REQUEST_LENGTH = 25;
		private int port = -1;
		private int queueLength = 50;
		private String hostName = "localhost";
		private ServerSocket serverSocket = null;
		/**
		 * A timeout of zero makes accept block until a client connects or the socket is closed.
		 */
		private int socketTimeout = 0;
		private volatile boolean terminated = false;
		public static final int SEGMENT_SIZE_LENGTH = 10;
		public static final byte RESPONSE_OK		  = 1;
		public static final byte RESPONSE_ERROR	  = 0;
		private WorkflowMonitor workflowMonitor = null;
        private final WFAdmin wfAdmin;

		public WFAdminServer(WFAdmin wfAdmin, int port, String hostName)
				throws Exception {
			this.wfAdmin = wfAdmin;
			this.port = port;
			this.hostName = hostName;
			createServerSocket();
		}

		/**
		 * Closing the server socket makes a blocked accept throw, and because terminated is set
		 * first, the loop logs "Finishing work." and exits instead of retrying.
		 */
		public void die() {
			terminate();
			resetServerSocket(serverSocket);
			try {
				stopWorkflow();
			} catch (Exception e) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
				wfAdmin.log(new StringBuffer().append("ALERT! Unsuccessful WFAdmin service shutdown! Exception stopping Workflow Server: ").append(e.getMessage()).toString());
                wfAdmin.log(stringWriter.toString());
			}
		}
		
		public void run() {
			 wfAdmin.log("WFAdminServer started. Service metrics: $Revision: 1.18 $ $Date: 2004/01/19 16:45:17 $");

			Socket clientSocket = null;
			Runtime.getRuntime().addShutdownHook(new WFAdminServerShutdownHook(wfAdmin, this));

			while (!terminated) {
				// Closes the connection from the previous iteration, so each client gets exactly
				// one request and response per connection.
				resetSocket(clientSocket);
				try {
					wfAdmin.log(new StringBuffer().append("Accepting admin at port ").append(serverSocket.getLocalPort()).append("...").toString());
					clientSocket = serverSocket.accept();
					InetAddress inetAddress = clientSocket.getInetAddress();
					wfAdmin.log(new StringBuffer().append("Admin accepted from ").append(inetAddress.getHostAddress()).append("(").append(inetAddress.getHostName()).append(")").toString());
				} catch (IOException e) {
					if (terminated) {
						wfAdmin.log("Finishing work.");
					}
					else {
						wfAdmin.log("Error accepting client:", e);
					}
					// On accept failure the loop rechecks terminated, which is how a socket closed
					// by die ends the server.
					continue;
				}

				InputStream inputStream;
				OutputStream outputStream;
				try {
					inputStream = clientSocket.getInputStream();
					outputStream = clientSocket.getOutputStream();
				} catch (IOException e) {
					wfAdmin.log("Error opening streams:", e);
					continue;
				}

				byte[] propertiesBytes;
				try {
					propertiesBytes = receiveProperties(inputStream, outputStream);
				} catch (IOException e) {
					wfAdmin.log("Error receiving properties:", e);
					continue;
				}

				byte[] response;
				// After a shutdown command the reply is still written before the loop sees
				// terminated and stops.
				if (processProperties(propertiesBytes)) {
					response = new byte[] {RESPONSE_OK};
				}
				else {
					response = new byte[] {RESPONSE_ERROR};
				}
				try {
					writeBytes(outputStream, response);
				} catch (IOException e) {
					wfAdmin.log("Exception sending response:", e);
				}
			}

			resetSocket(clientSocket);
			resetServerSocket(serverSocket);
			serverSocket = null;

			wfAdmin.log("WFAdmin server finished.");
		}

		/**
		 * Reads the fixed-width length prefix, then exactly that many payload bytes; a non-numeric
		 * prefix or a length below 0 or above REQUEST_LENGTH is reported as IOException.
		 */
		public byte[] receiveProperties(InputStream inputStream,
				OutputStream outputStream) throws IOException {
			String segmentSizeString = readString(inputStream, SEGMENT_SIZE_LENGTH);
			int segmentSize;
			try {
				segmentSize = Integer.parseInt(segmentSizeString);
			} catch (NumberFormatException e) {
				throw new IOException("Invalid segment size [" + segmentSizeString + "]");
			}
			if ((segmentSize < 0) || (segmentSize > REQUEST_LENGTH)) {
				throw new IOException("Segment size out of range: " + segmentSize);
			}
			byte[] propertiesBytes = null;
			propertiesBytes = readBytes(inputStream, segmentSize);

			return propertiesBytes;
		}

		public boolean processProperties(String propertiesFileName) 
				throws FileNotFoundException {
			return processProperties(new FileInputStream(propertiesFileName));
		}

		public boolean processProperties(byte[] propertiesBytes) {
			return processProperties(new ByteArrayInputStream(propertiesBytes));
		}

		/**
		 * The payload is parsed as Java properties text, so "command=stopwf" yields key command
		 * with value stopwf; a missing key or load failure returns false.
		 */
		public boolean processProperties(InputStream propertiesStream) {
			Properties properties = new Properties();
			try {
				properties.load(propertiesStream);
			} catch (IOException e) {
				wfAdmin.log("Error loading properties:", e);
				return false;
			}

			String cmd = properties.getProperty("command");
			if (cmd == null) {
				wfAdmin.log("Wrong properties: missing property \"command\"");
				return false;
			}
			
			boolean isProcessed = false;
			String errorMessage = "";
			wfAdmin.log(new StringBuffer().append("Trying to process command [").append(cmd).append("]").toString());
			
			if (cmd.equals(WFAdmin.COMMAND_SHUTDOWN)) {
				// terminated is set before stopping the workflow, so the server loop ends after
				// this reply even if stopping throws.
				terminate();
				try {
					stopWorkflow();
					isProcessed = true;
				} catch (Exception e) {
					errorMessage = new StringBuffer().append("Exception stopping workflow while executing shutdown command: ").append(e.getMessage()).toString();
					wfAdmin.log(errorMessage, e);
				}
			} else if (cmd.equals(WFAdmin.COMMAND_START_WF)) {
				// A non-null workflow instance means one is already loaded, so startwf is refused
				// instead of loading a second one.
				if (wfAdmin.workflowServerObject == null) {
					try {
						startWorkflow();
						isProcessed = true;
					} catch (Exception e) {
						errorMessage = new StringBuffer().append("Exception starting Workflow Server: ").append(e.getMessage()).toString();
						wfAdmin.log(errorMessage, e);
					}
				} else {
					errorMessage =  "Another instance of Workflow Server is active.";
				}
			} else if (cmd.equals(WFAdmin.COMMAND_STOP_WF)) {
				try {
					stopWorkflow();
					isProcessed = true;
				} catch (Exception e) {
					errorMessage = new StringBuffer().append("Exception stopping Workflow Server: ").append(e.getMessage()).toString();
					wfAdmin.log(errorMessage, e);
				}
			} else if (cmd.equals(WFAdmin.COMMAND_RESTART_WF)) {
				try {
					restarWorkflow();
					isProcessed = true;
				} catch (Exception e) {
					errorMessage = new StringBuffer().append("Exception restarting Workflow Server: ").append(e.getMessage()).toString();
					wfAdmin.log(errorMessage, e);
				}
			} else {
				errorMessage = new StringBuffer().append("Unknown command: ").append(cmd).toString();
			}
			
			wfAdmin.log(isProcessed? new StringBuffer().append("Successfully processed command [").append(cmd).append("]").toString() : new StringBuffer().append("Could not process command [").append(cmd).append("]. Reason: ").append(errorMessage).toString());
			
			return isProcessed;
		}

		public void terminate() {
			terminated = true;
		}

		private void writeBytes(OutputStream outputStream, byte[] bytes)
				throws IOException {
			outputStream.write(bytes);
		}

		/**
		 * Allocates a buffer of exactly numOfBytes, so a zero length returns an empty array
		 * without reading.
		 */
		private byte[] readBytes(InputStream inputStream, int numOfBytes)
				throws IOException {
			byte[] bytes = new byte[numOfBytes];
			// Reads until the whole segment has arrived. End of stream before that is rejected as
			// incomplete data.
			int lengthReceived = inputStream.readNBytes(bytes, 0, numOfBytes);
			if (lengthReceived != numOfBytes) {
				throw new IOException("Incomplete data receive(received only " + lengthReceived + " of " + numOfBytes + " bytes)");
			}
			return bytes;
		}

		private String readString(InputStream inputStream, int length)
				throws IOException {
			return new String(readBytes(inputStream, length));
		}
		
		/**
		 * Stops any running workflow and loads a fresh one; both steps hold the server lock, so no
		 * other synchronized workflow operation runs in between.
		 */
		private synchronized void restarWorkflow() throws Exception {
			stopWorkflow();
			startWorkflow();
		}		

		/**
		 * Does nothing when no workflow is loaded; otherwise the monitor is stopped before the
		 * reflective shutdown call so it does not report the deliberate stop as an unexpected
		 * finish.
		 */
		private synchronized void stopWorkflow() throws Exception {
			if ((wfAdmin.workflowServerClass != null) && (wfAdmin.workflowServerObject != null)) {
				stopWorkflowMonitor();
				// The monitor may have reported the workflow finished and cleared it while joining.
				if ((wfAdmin.workflowServerClass == null) || (wfAdmin.workflowServerObject == null)) {
					return;
				}
				Method shutdownMethod = wfAdmin.workflowServerClass.getMethod("shutdown", new Class[]{});
				boolean isServerHalted = ((Boolean)shutdownMethod.invoke(wfAdmin.workflowServerObject, new Object[]{})).booleanValue();
				// A false result from shutdown leaves the class and instance fields set, so the
				// workflow is still treated as loaded.
				if(!isServerHalted) {
					throw new Exception("An internal error has occured in Workflow Server trying to halt it.");
				}
				
				resetWorkflowServerEntity();
			}
		}

		private void resetWorkflowServerEntity() {
			wfAdmin.workflowServerClass = null;
			wfAdmin.workflowServerObject = null;
		}

		/**
		 * Sets the flag before interrupting so the sleeping monitor returns instead of polling
		 * again, then waits for the thread to end before dropping the reference.
		 */
		private void stopWorkflowMonitor() {
			if (workflowMonitor != null) {
				workflowMonitor.terminate();
				workflowMonitor.interrupt();
				try {
					workflowMonitor.join();
				}
				catch (InterruptedException e) {}
				workflowMonitor = null;
			}
		}

		/**
		 * Rereads the ini file so configuration changes apply on each start, and loads the
		 * workflow server class through a new URLClassLoader over the library, class and config
		 * directories.
		 */
		private synchronized void startWorkflow() throws Exception {
			wfAdmin.currentConfiguration = readIni(wfAdmin.iniPath);
			URL[] classpathUrls = createClasspathURLs();
			URLClassLoader classLoader = new URLClassLoader(classpathUrls);
			// The current thread's context loader is switched so code that looks up classes or
			// resources that way during initialization sees the new classpath.
			Thread.currentThread().setContextClassLoader(classLoader);
			wfAdmin.workflowServerClass = classLoader.loadClass("com.garvitor.workflow.wfserver.WorkflowServer");
			Method disableHaltedPortMethod = wfAdmin.workflowServerClass.getMethod("setInitHaltedPort", new Class[] {boolean.class });
			// Static setter invoked with a null target, passing false.
			disableHaltedPortMethod.invoke(null, new Object[] {Boolean.FALSE});
			Method initMethod = wfAdmin.workflowServerClass.getMethod("initServer", new Class[]{stringClass != null ? stringClass : (stringClass=classForName("java.lang.String")), propertiesClass != null ? propertiesClass : (propertiesClass = classForName("java.util.Properties"))});
			wfAdmin.workflowServerObject = initMethod.invoke(
																																	null, 
																																	new Object[]
																																	                      {
																																																"../config/workflow.xml",
																																																wfAdmin.currentConfiguration
																																														});

			// A null instance from initServer signals failure; the error text is fetched from the
			// class, the shared fields are cleared, and the text becomes the thrown exception's
			// message.
			if (wfAdmin.workflowServerObject == null) {
				Method getErrorMethod = wfAdmin.workflowServerClass.getMethod("getInitError", new Class[]{});
				String initError =  (String)getErrorMethod.invoke(null, new Object[]{});
				wfAdmin.log(new StringBuffer().append("initError = ").append(initError).toString());
				resetWorkflowServerEntity();
				throw new Exception(initError);
			}

			// The monitor is started only after a successful init, so it always has a class and an
			// instance to poll.
			workflowMonitor = new WorkflowMonitor(wfAdmin);
			workflowMonitor.start();
		}
		
		/**
		 * Called from the monitor thread without the server lock; it clears the shared class and
		 * instance so a later startwf is accepted.
		 */
		public void notifyWorkflowFinished(){
			wfAdmin.log("ALERT: Workflow has finished by unknown reason!");            
			resetWorkflowServerEntity();
		}

		/**
		 * Bound to the admin host name with a backlog of queueLength; a bind failure is rethrown
		 * as a plain Exception carrying the original message.
		 */
		private void createServerSocket() throws Exception {
			if (serverSocket == null) {
				try {
					serverSocket = new ServerSocket(port, queueLength, InetAddress.getByName(hostName));
					serverSocket.setSoTimeout(socketTimeout);
				} catch (IOException e) {
					throw new Exception(new StringBuffer().append("Error creating server socket: ").append(e.getMessage()).toString());
				}
			}
		}

	}

	/**
	 * Order of entries sets lookup order: archives in the library directory, then archives in the
	 * classes directory, then the config directory; all paths are relative to the working
	 * directory.
	 */
	private static URL[] createClasspathURLs() throws IOException {
		Collection urls = new ArrayList();
		urls.addAll(createClasspathURLsByDirectory("../javalib"));
		urls.addAll(createClasspathURLsByDirectory("../classes"));
		urls.add(createURLFromPath("../config/"));
		return (URL[]) urls.toArray(new URL[0]);
	}

	private static Collection createClasspathURLsByDirectory(
			String directoryName) throws IOException {
		Collection urls = new ArrayList();
		File dir = new File(directoryName);

		// Keeps only names ending in .jar or .zip; the isFile check below then drops directories
		// that happen to match.
		File[] files = dir.listFiles(new FilenameFilter() {
			public boolean accept(File file, String name) {
				if ((!(name.endsWith(".jar"))) && (!(name.endsWith(".zip")))) {
					return false;
				}
				return true;
			}
		});

		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isFile()) {
				URL url = createURLFromFile(f);
				urls.add(url);
			}
		}

		return urls;
	}

	private static URL createURLFromPath(String path) throws IOException {
		return createURLFromFile(new File(path));
	}

	private static URL createURLFromFile(File file) throws IOException {
		return file.toURL();
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be used inline
	 * in expressions.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
