/*
 * Command-line entry point that either starts the workflow server in this process or asks a
 * running one to stop over a socket. main chooses by the first argument. "start
 * server_config_file=<path>" calls WorkflowServer.initServer and exits with status 1 if it fails.
 * "stop halted_port=<port> server_ip=<host>" sends HALT_SERVER to that address and reports the
 * one-byte answer. Any other argument list prints the help text; the two paths share no state.
 */
package com.garvitor.workflow.wfserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

//begin workflow connector class
public class WorkflowConnector {
	//begin __do_print_help method
	//Procedure prints help for using the Workflow Connector
	private static void __do_print_help () {
		System.out.println ("I-you are lamer:))))"); 
	} //end __do_print_help method


	//begin __do_start_server method
	//Procedure starts workflow server.
	private static boolean __do_start_server (String _config_file_name) {
		String							FUNCTION_PREFIX_NAME;
		String 							str_Result;
		Object 							wfserver;
		
		FUNCTION_PREFIX_NAME = "start workflow server";

		// initServer returns null on failure; getInitError is then expected to begin with ERROR
		// plus one separator character, which substring drops, e.g. "ERROR:bad path" prints "bad
		// path". A string shorter than six characters throws StringIndexOutOfBoundsException.
		wfserver 		     = WorkflowServer.initServer (_config_file_name);
		
		if (wfserver != null) {
			System.out.println ("I-[" + 
								FUNCTION_PREFIX_NAME + 
								"]-Workflow server start work......");
		}
		else {
			str_Result = WorkflowServer.getInitError ();
			System.out.println ("E-[" + 
								FUNCTION_PREFIX_NAME + 
								"]" +
								"-" + 
								str_Result.substring("ERROR".length () + 1));
			// Exits the JVM with status 1, so the method returns only after a successful start and
			// its result is then true.
			System.exit (1);					
		}
		
		return true;
	} //end __do_start_server method

	//begin __do_stop_server method
	//Procedure stops workflow server.
	private static boolean __do_stop_server (int _server_port, 
											 String _serverIp) {
		String FUNCTION_PREFIX;
		
		FUNCTION_PREFIX = "stop workflow server";
		
		boolean b_result = false;
		Socket client_socket = null;
		InputStream inp_stream = null;
		OutputStream out_stream = null;
		int i_server_response = -1;
		
		try {
			// No timeout is set on the socket, so the read() below waits until the server sends a
			// byte or closes the connection.
			client_socket = new Socket (_serverIp, _server_port);
		}
		catch (UnknownHostException ex) {
			System.out.println ("E-[" +
								FUNCTION_PREFIX + "]" +
								"-UnknownHostException was caught while create" +
								" socket to the workflow server:" + ex.getMessage ());
			return false;
		}
		catch (IOException ex) {
			System.out.println ("E-[" +
								FUNCTION_PREFIX + "]" +
								"-IOException was caught while create socket" +
								" to the workflow server:" + ex.getMessage ());
			return false;
		}

		try {
			inp_stream = client_socket.getInputStream ();
		}
		catch (IOException ex) {
			System.out.println ("E-[" +
								FUNCTION_PREFIX + "]" +
								"-IOException was caught while get input stream" +
								" from client socket:" + ex.getMessage ());
			try {
				// Each failure path closes what was opened so far before returning false; a
				// failure while closing is printed and also returns false.
				client_socket.close ();
			}
			catch (IOException closeEx) {
				System.out.println ("E-[" +
									FUNCTION_PREFIX + "]" +
									"-IOException was caught while close socket:" +
									closeEx.getMessage ());
				return false;
			}
			return false;
		}

		try {
			out_stream = client_socket.getOutputStream ();
		}
		catch (IOException ex) {
			System.out.println ("E-[" +
								FUNCTION_PREFIX + "]" +
								"-IOException was caught while get output stream" +
								" from client socket:" + ex.getMessage ());
			try {
				client_socket.close ();
				inp_stream.close ();
			}
			catch (IOException closeEx) {
				System.out.println ("E-[" +
									FUNCTION_PREFIX + "]" +
									"-IOException was caught while close socket " +
									"and input stream:" + closeEx.getMessage ());
				return false;
			}
			return false;
		}

		try {
			// The command goes out as the bytes of HALT_SERVER in the platform default charset,
			// with no terminator or length prefix.
			out_stream.write ("HALT_SERVER".getBytes ());
		}
		catch (IOException ex) {
			System.out.println ("E-[" +
								FUNCTION_PREFIX + "]" +
								"-IOException was caught while write data" +
								" to socket:" + ex.getMessage ());
			try {
				client_socket.close ();
				inp_stream.close ();
				out_stream.close ();
			}
			catch (IOException closeEx) {
				System.out.println ("E-[" +
									FUNCTION_PREFIX + "]" +
									"-IOException was caught while close socket,input stream " +
									"and output stream:" + closeEx.getMessage ());
				return false;
			}
			return false;
		}

		try {
			// Only the first byte of the reply is read; -1 means the server closed the stream
			// without answering.
			i_server_response = inp_stream.read ();
		}
		catch (IOException ex) {
			System.out.println ("E-[" +
								FUNCTION_PREFIX + "]" +
								"-IOException was caught while read data" +
								" from socket:" + ex.getMessage ());
			try {
				client_socket.close ();
				inp_stream.close ();
				out_stream.close ();
			}
			catch (IOException closeEx) {
				System.out.println ("E-[" +
									FUNCTION_PREFIX + "]" +
									"-IOException was caught while close socket,input stream " +
									"and output stream:" + closeEx.getMessage ());
				return false;
			}
			return false;
		}

		// Codes are 0 stopped, 1 protocol error, 2 internal error, 3 cannot stop now. Only 0 sets
		// the result to true; any other value prints nothing and returns false.
		if (i_server_response == -1) {
			System.out.println ("E-[" +
								FUNCTION_PREFIX + "]" +
								"-IOError. Can't read response from " +
								"workflow server. For details " + 
								"see workflow server log.");
		}
		else if (i_server_response == 0) {
			System.out.println ("I-[" +
								FUNCTION_PREFIX + "]" +
								"-Workflow server is stopped successfuly.");
			b_result = true;
		}
		else if (i_server_response == 1) {
			System.out.println ("E-[" +
								FUNCTION_PREFIX + "]" +
								"-Protocol Error was occur while stop workflow server. " +
								"For details " + 
								"see workflow server log.");
		}
		else if (i_server_response == 2) {
			System.out.println ("E-[" +
								FUNCTION_PREFIX + "]" +
								"-Internal  Error was occur on  workflow server side. " +
								"For details " + 
								"see workflow server log.");
		}
		else if (i_server_response == 3) {
			System.out.println ("E-[" +
								FUNCTION_PREFIX + "]" +
								"-Error. Now workflow server can't stop. " +
								"For details " + 
								"see workflow server log.");
		}

		try {
			// Reached on success and on every reported response code; a close failure is printed
			// but does not change the result already decided.
			out_stream.close ();
			inp_stream.close ();
			client_socket.close ();
		}
		catch (IOException ex) {
			System.out.println ("E-[" +
								FUNCTION_PREFIX + "]" +
								"-IOException was caught while close connection's with" +
								" socket:" + ex.getMessage ());
		}

		return b_result;
	} //end __do_stop_server method
	
	//begin main method
	//Procedure gets all command line parameters, makes logical recognition command
	//and call this command.
	public static void main (String[] args) {
		String FUNCTION_PREFIX;
		
		FUNCTION_PREFIX = "main";
		
		String  CMD_START                      = "start";
		String  CMD_STOP                       = "stop";
		String  KEY_CONF_FILE_NAME             = "server_config_file=";
		String  KEY_HALT_PORT_NUMBER           = "halted_port=";
		String  KEY_SERVER_IP                  = "server_ip=";


		// args[0] must equal start exactly and args[1] must begin with the key, e.g.
		// server_config_file=/etc/wf.xml gives /etc/wf.xml as the config path; extra arguments are
		// ignored.
		if ((args.length > 1) &&
			(args[0] != null) &&
			(args[0].equals (CMD_START)) &&
			(args[1] != null) &&
			(args[1].startsWith (KEY_CONF_FILE_NAME))) {
			__do_start_server (args[1].substring (KEY_CONF_FILE_NAME.length ()));
		}
		else if ((args.length > 2) &&
				 (args[0] != null) &&
				 (args[0].equals (CMD_STOP)) &&
				 (args[1] != null) &&
				 (args[1].startsWith (KEY_HALT_PORT_NUMBER)) &&
				 (args[2] != null) &&
				 (args[2].startsWith (KEY_SERVER_IP))) {
			int i_halt_number = 0;
			String s_halt_port_number = null;
			// The prefix is cut off and the rest is used as the host, e.g. server_ip=localhost
			// gives localhost; it is not checked before the connection attempt.
			String str_ServerIp = args[2].substring (KEY_SERVER_IP.length ());
			
			System.out.println ("IP|" + str_ServerIp + "|");
			
			try {
				s_halt_port_number = args[1].substring (KEY_HALT_PORT_NUMBER.length ());
				System.out.println ("IP|" + s_halt_port_number + "|");
				// "halted_port=9001" gives 9001. A non-numeric value prints the help text and
				// returns without contacting the server. A value outside 0..65535 is treated
				// the same way.
				i_halt_number = Integer.parseInt (s_halt_port_number);
				if (i_halt_number < 0 || i_halt_number > 65535) throw new NumberFormatException ();
			}
			catch (NumberFormatException ex) {
				System.out.println ("E-[" + 
									FUNCTION_PREFIX + 
									"]-wrong halted port number:" +
									s_halt_port_number);
				__do_print_help ();
				return;
			}
			// The boolean result is ignored; the outcome is reported only through the printed
			// messages.
			__do_stop_server (i_halt_number, str_ServerIp);
		}
		else {
			//print help message for user and return.
			__do_print_help ();
			System.out.println ("STUB");
		}
	}//end main method
	
} //end WorkflowConnector class
