/*
 * Frames text or bytes over one socket. A segment starts with its byte count as ten zero-padded
 * ASCII digits, then blocks that each carry a five-digit zero-padded length and that many bytes,
 * so 12 bytes with output buffer size 1024 go out as 0000000012, 00012 and the 12 bytes.
 * doCreateInputAndOutputStreams must succeed first, because the read and write methods use the
 * stream fields without a null check. When the constructor flag is set, each chunk read is
 * answered with a 32-byte Receive-Length line, and each chunk written waits for such a line and
 * compares its number.
 */
package com.garvitor.workflow.DaltaTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocketLibrary {
	
	/**
	 * Assigned in the constructor, so no method can log before the instance is built.
	 */
	protected Log logger  = null;

	private Socket sck__Client 	= null                                            ;
	
    /**
     * this input stream is used to read from input socket
     */
	private InputStream  is__In  = null;

	
	/**
	 * this output stream is used to write to output socket
	 */
	private OutputStream os__Out = null;

	
	protected int I__InputBufferSize 	= 0;
	/**
	 * The largest block that write and writeByteStream send. Set it through setOutputBufferSize
	 * before any non-empty write, because it starts at 0.
	 */
	protected int I__OutputBufferSize 	= 0;
	
	/**
	 * When true, each read chunk is acknowledged on the output stream and each written chunk waits
	 * for an acknowledgement on the input stream.
	 */
	private boolean is__CheckRecivedBlockSize = false; 
	
	
	
	/**
	 * Width of the segment length header. Ten digits hold any positive int, up to 2147483647.
	 */
	private final int SEGMENT_SIZE_LENGTH  = 10;
	/**
	 * Width of the block length header, so one block carries at most 99999 bytes.
	 */
	private final int BLOCK_SIZE_LENGTH  = 5;
	
	/**
	 * Java's alias name for the UTF-8 charset, accepted by getBytes and the String constructor.
	 */
	public static final String CHARSET_ENCODING =  "UTF8";
	
    /**
     * create new instance for the given socket
     */
	public SocketLibrary (Socket sck__Client, boolean _checkRecivedBlockSize) {
		
		this.sck__Client    = sck__Client            ;
		// Fixed for the life of the instance. The peer must use the same setting: with
		// acknowledgements on, a write here blocks on reading a 32-byte line from the peer.
		is__CheckRecivedBlockSize  = _checkRecivedBlockSize ;
		logger =  LogFactory.getLog(SocketLibrary.class);		
	}
	
    
    /**
     * This method creates input and output streams for this socket.
     * If a stream cannot be created the socket is closed.
     * @return boolean: <b>true</b> if input and output streams of socket were created successfully and <b>false</b> otherwise
     */
	public boolean doCreateInputAndOutputStreams() {
		
		String FUNCTION_PREFIX = "create input and output streams";
	        
	        
	        try {
	             
	            is__In = sck__Client.getInputStream();
	        }
	        catch(IOException ex) {
	        	
	        	logger.error(FUNCTION_PREFIX+" | IOException was caught while get input stream for socket:"+ex.getMessage(),ex);
	        	
	        	
	           
	        	// os__Out is still null at this point. close() skips null streams and still closes
	        	// the socket.
	        	close();
	            
	            return false;
	        }
	        
	        
	        
	        try {
	        	
	        	os__Out = sck__Client.getOutputStream();
			}
			catch(IOException ex) {
				
	        	logger.error(FUNCTION_PREFIX+ " | IOException was caught while get output stream for socket:"+ex.getMessage(),ex);

	        	
	            // is__In was already opened, so close() releases it together with the socket.
	            close();
	        
	            return false;
			}
		
	        
	        
	        
		return true;
		
	}
	
	
	public void close() {
			
			String FUNCTION_PREFIX = "close socket";
			
			
			// Closing either stream of a socket also closes the socket, so the later closes act on
			// an already closed socket.
			if(is__In!=null) {
				
				try{
					
					is__In.close();
				}
				catch(IOException ex) {
					
		        	logger.error(FUNCTION_PREFIX+" | IOException was caught while close input stream:"+ex.getMessage());

					/*inputStream  cannot be closed*/
						is__In = null;
						// is__In is nulled before recursing, so the nested call skips it and goes
						// on to the output stream and the socket. At most three calls run.
						close();
					return;
				}

			}
			
			
			
			is__In = null;
			
			
			
			if(os__Out!=null) {
				try {
					os__Out.close();
				}
				catch(IOException ex) {
					
		        	logger.error(FUNCTION_PREFIX+" | IOException was caught while close output stream:"+ex.getMessage());

					/*outputStream  cannot be closed*/
						os__Out= null;
					
				// The nested call finds both streams null and only closes the socket.
				close();
					return;
				}
			}

			
			
			os__Out= null;
			
			
			
			try {
				// A failure here is only logged. Both stream fields are already null, so a later
				// close() again tries only the socket.
				sck__Client.close();
			}
			catch(IOException ex) {
				
	        	logger.error(FUNCTION_PREFIX+" | IOException was caught while close socket:"+ex.getMessage());

			}
	}
	
	
	
	
	

	
	
	  
	/**
	 * Left-pads with zeros to ten characters, so "2500" becomes "0000002500". A longer string is
	 * returned untruncated.
	 */
	private String __getSegmentSizeString(String _segmentSize){
		
		int I_Length = _segmentSize.length();
		
		
		for(;I_Length<SEGMENT_SIZE_LENGTH;I_Length++){
			
			_segmentSize ="0".concat(_segmentSize);
		}
		
		return _segmentSize;
	}
	
	
	/**
	 * Pads to five characters, so "500" becomes "00500". A longer string is returned untruncated,
	 * which is why the output buffer size must stay at most 99999.
	 */
	private String __getBlockSizeString(String _blockSize){
		int I_Length = _blockSize.length();
		
		for(;I_Length<BLOCK_SIZE_LENGTH;I_Length++){
			_blockSize ="0".concat(_blockSize);
		}
		return _blockSize;
	}
	
    /**
     * this method  reads from socket 
     * return Byte Array object or <b>null</b> if reading fails or fewer bytes than requested were read
     * @return Byte Arr with read   data
     */
	private byte[] __readByteArrFromSocket(InputStream _in, int _readBlockSize,java.io.OutputStream _out) {
		
		String FUNCTION_PREFIX = "generic  read byte array  from socket";

		byte[] b_InputArr    = new byte[_readBlockSize];
		
		int 	I_ReadedByteSize = 0;
		
		
		
		
		try{
		 // readNBytes blocks until the count is reached or the stream ends. A short count
		 // therefore means the stream ended before the chunk was complete.
		 I_ReadedByteSize = _in.readNBytes(b_InputArr,0,_readBlockSize);
		}
		catch(IOException ex){
			
			logger.error(FUNCTION_PREFIX+":IOException was caught while read from socket:"+ex.getMessage(),ex);
			
			
			return null;
			
		}
		
		
		
		
		if(I_ReadedByteSize!=_readBlockSize) {
			
			logger.error(FUNCTION_PREFIX + " | read from socket only "+I_ReadedByteSize+ "|. READ BLOCK SIZE|"+_readBlockSize);
			
			return null;
		}
		
		
		if(is__CheckRecivedBlockSize){
			// write the recived size(length) to the sprecified output stream. 
			try{
		        // The acknowledgement names the requested size, which equals the bytes read
		        // because a short read has already returned null. The peer's writer compares this
		        // number with what it sent.
		        _out.write( __creatLengthInformation(_readBlockSize,"Receive-Length: "),0,32);
			}
			catch(IOException ex){
				
				logger.error(FUNCTION_PREFIX+":IOException was caught while read from socket:"+ex.getMessage(),ex);
				
				return null;
			}
		}
		
		return b_InputArr;
		
	}
	
	
    /**
     * this method reads the length confirmation line from socket 
     * @return the length contained in the confirmation line
     */
	   private int __readLengthInformation(InputStream _inputStream)
		throws IOException
		{
	    	// The line is always 32 bytes: the 16-character prefix "Receive-Length: ", then the
	    	// number padded with spaces, as __creatLengthInformation builds it.
	    	byte[] lengthLine = new byte[32];
	    	if( _inputStream.readNBytes(lengthLine,0,32) != 32 )
	    	{
	    		throw new IOException("could not read length information." );
	    	}

	    	byte[] length = new byte[16];
	    	try
			{

	    		System.arraycopy(lengthLine,16,length,0,16);
	    		// Bytes 16 to 31 hold the number, and trim drops the padding, so "1024" followed
	    		// by twelve spaces parses to 1024.
	    		return Integer.parseInt(new String(length).trim());
			}
	    	catch(ArrayIndexOutOfBoundsException e)
			{
	    		throw new IOException(e.getMessage() + " while parsing length information." );
			}
	    	catch(NumberFormatException e)
			{
	    		throw new IOException(e.getMessage() + " while parsing length information." );
			}
		}
	   
	   
	   private byte[] __creatLengthInformation(int length,String description)
	   {
	    	// Thirty-two spaces, so any byte the text does not cover stays as padding.
	    	final byte[] content = { ' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',
	    							 ' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',
	    							 ' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',
	    							 ' ',' ',};
	    	StringBuffer bufferContent =  new StringBuffer();
	    	bufferContent.append(description);
	    	bufferContent.append(String.valueOf(length));
	    	// The text overwrites the start of the line. With the "Receive-Length: " description
	    	// used in this class, 16 characters plus at most 11 for an int always fit in 32 bytes.
	    	System.arraycopy(bufferContent.toString().getBytes(),0,content,0,bufferContent.length());
	    	return ( content );
	    }

   
	
	
    /**
     * this method  reads from socket 
     * return String object or <b>null</b> if reading fails or fewer bytes than requested were read
     * @return String with read   data
     */
	private String __readSocket(InputStream _in, int _readBlockSize,java.io.OutputStream _out) {
		
		String FUNCTION_PREFIX = "generic  read from socket";

		byte[] b_InputArr    = new byte[_readBlockSize];
		
		int 	I_ReadedByteSize = 0;
		
		
		
		
		try{
		 I_ReadedByteSize = _in.readNBytes(b_InputArr,0,_readBlockSize);
		}
		catch(IOException ex){
			
			logger.error(FUNCTION_PREFIX+":IOException was caught while read from socket:"+ex.getMessage(),ex);
			
			
			return null;
			
		}
		
		
		 
		if(I_ReadedByteSize!=_readBlockSize) {
			
			logger.error(FUNCTION_PREFIX + " | read from socket only "+I_ReadedByteSize+ "|. READ BLOCK SIZE|"+_readBlockSize);
			
			return null;
		}
		
		// is enable the block checking flag
		if(is__CheckRecivedBlockSize){
			// write the received size(length) to the specified output stream. 
			try{
			    // Headers read through this method are acknowledged the same way as block bodies,
			    // so the peer gets one line for each 10-byte and each 5-byte header as well.
			    _out.write( __creatLengthInformation(_readBlockSize,"Receive-Length: "),0,32);
			}
			catch(IOException ex){
				
				logger.error(FUNCTION_PREFIX+":IOException was caught while read from socket:"+ex.getMessage(),ex);
				
				return null;
			}
		}

		ByteArrayOutputStream byte_out = new ByteArrayOutputStream();
			
		
		try {
			
			byte_out.write(b_InputArr);
		} catch (IOException e) {
			
			return null;
		}

		// Decoded with the platform default charset. The headers this class writes contain only
		// ASCII digits.
		String str_Rezult = byte_out.toString();
		
		
		return str_Rezult;
		
	}
	

	
    /**
     * this method  writes to socket 
     * return boolean <b>true</b> if  operation  completed successfully
     * @return boolean
     */
	
	private boolean __writeSocket(OutputStream _out,String _writeString, InputStream _in) {

		
		// Called only for the digit headers, which are encoded with the platform default charset.
		return  __writeByteArrSocket( _out,  _writeString.getBytes(),  _in);
	}
	
	
	
    /**
     * this method  writes byte array to socket 
     * return boolean <b>true</b> if  operation  completed successfully
     * @return boolean
     */
	
	private boolean __writeByteArrSocket(OutputStream _out,byte[] _writeByteArr, InputStream _in) {

		String FUNCTION_PREFIX = "generec write to socket";
		
		try {
			
			_out.write( _writeByteArr, 0, _writeByteArr.length );
			
			
			// is enabled the checking of block size
			if(is__CheckRecivedBlockSize){
				
				// Blocks until the peer's 32-byte line arrives. Its number must equal the bytes
				// just written, for example 5 after a block header.
				int I_confirmationLength = __readLengthInformation(_in);
			
				if (I_confirmationLength != _writeByteArr.length) {
			
					logger.error(FUNCTION_PREFIX+"| incorrect confirmation lenght ["+I_confirmationLength+"] has to be ["+_writeByteArr.length+"].");
					
					   return false;
				}
			}
			
		} catch ( IOException ex) {
			
			logger.error(FUNCTION_PREFIX+":IOException was caught while write to socket:"+ex.getMessage(),ex);
			
			return false;
		}
		
		
		return  true;
	}
	
	
	public byte[] readByteArr() {
		
		String FUNCTION_PREFIX = "read byte array from    socket";
		
	    byte[] bar_Segment 	= null;
		
		
		/*Read count of bytes in inputs stream*/
		int I_SegmentSize = 0;
		
		
		
		// On any failure below, null is returned and the stream stays wherever reading stopped.
		// Nothing is skipped to find the next segment header.
		String str_SegmentSize = __readSocket(is__In,SEGMENT_SIZE_LENGTH,os__Out);

		
		if(str_SegmentSize==null){
			
			logger.error(FUNCTION_PREFIX+":Can't get segment size");
			return null;
		}
		
		try{
			I_SegmentSize = Integer.parseInt(str_SegmentSize);
		}catch(NumberFormatException ex){
			
			logger.error(FUNCTION_PREFIX+":NumberFormatException was caught while parse segment size:"+str_SegmentSize+":"+ex.getMessage(),ex);
			
			
			return null;
		}
		
		
		
		// parseInt accepts a sign, so "-000000001" parses to -1. Zero and negative sizes are
		// rejected here.
		if(I_SegmentSize<=0){
			
			logger.error(FUNCTION_PREFIX + " | Segment's size is not greater than zero");
			
			return null;
		}
		
		
		ByteArrayOutputStream bout_Segment = new ByteArrayOutputStream();

		boolean is_SegmentEnd = false;
		
		int n_BlockNumber =0;
		
		int I_ShiftLength 	=  0;               //possition in segment to insert next readed block

		
		
		while(!is_SegmentEnd) {

			int I_BlockSize =0;
			
			String str_BlockSize = __readSocket(is__In,BLOCK_SIZE_LENGTH,os__Out);
			
			if(str_BlockSize==null){
				
				logger.error(FUNCTION_PREFIX + " | Can't get block size:BLOCK_NUMBER:"+n_BlockNumber);
				
				return null;
			}
			
			
			try{
				
				I_BlockSize = Integer.parseInt(str_BlockSize);
			}catch(NumberFormatException ex){
				
				logger.error(FUNCTION_PREFIX+":NumberFormatException was caught while parse block size:"+str_BlockSize+":BLOCK_NUMBER:"+n_BlockNumber+":"+ex.getMessage(),ex);
				
				
				return null;
			}
			
			
			if(I_BlockSize<=0){
				
				logger.error(FUNCTION_PREFIX+":Block size is not greater than zerro "+":BLOCK_NUMBER:"+n_BlockNumber);
				
				return null;
			}
			
			// A block longer than what remains is rejected, so the count reaches exactly zero and
			// never takes in bytes of the next segment. With 2500 announced, blocks of 1000, 1000
			// and 500 leave 1500, 500 and 0.
			if(I_BlockSize>I_SegmentSize){
				
				logger.error(FUNCTION_PREFIX+":Block size exceeds remaining segment size "+":BLOCK_NUMBER:"+n_BlockNumber+":BLOCK_SIZE:"+I_BlockSize+":REMAINING:"+I_SegmentSize);
				
				return null;
			}
			
			// Block bodies are read as raw bytes, while headers go through __readSocket as text.
			byte[] bar_Block = __readByteArrFromSocket(is__In, I_BlockSize,os__Out);
			
			if(bar_Block==null){
				
				logger.error(FUNCTION_PREFIX+":Can't read block."+"BLOCK_NUMBER:"+n_BlockNumber+":BLOCK_SIZE:"+I_BlockSize);
				
				return null;
			}
			
			
			
			//insert readed block into segment
			bout_Segment.write(bar_Block, 0, I_BlockSize);
			
			
			// The count goes down by the announced block size, and the check above keeps it from
			// going negative.
			I_SegmentSize -= I_BlockSize;
			I_ShiftLength += I_BlockSize;
			
			
			if (I_SegmentSize<=0) {
				is_SegmentEnd = true;
			}
			
			n_BlockNumber++;
			
		}
		
		
		bar_Segment = bout_Segment.toByteArray();
		
		return bar_Segment;
	}
	

	/**
	 * Uses the same framing and checks as readByteArr. The bytes of all blocks are gathered before
	 * decoding, so a UTF-8 character split across two blocks still decodes whole.
	 */
	public String read() {
		
		String FUNCTION_PREFIX = "read from    socket";
		
		String str_Segment = "";
		
	       
		
		/*Read count of bytes in inputs stream*/
		int I_SegmentSize = 0;
		
		
		
		String str_SegmentSize = __readSocket(is__In,SEGMENT_SIZE_LENGTH,os__Out);

		
		if(str_SegmentSize==null){
			
			logger.error(FUNCTION_PREFIX+":Can't get segment size");
			return null;
		}
		
		try{
			I_SegmentSize = Integer.parseInt(str_SegmentSize);
		}catch(NumberFormatException ex){
			
			logger.error(FUNCTION_PREFIX+":NumberFormatException was caught while parse segment size:"+str_SegmentSize+":"+ex.getMessage(),ex);
			
			
			return null;
		}
		
		
		
		if(I_SegmentSize<=0){
			
			logger.error(FUNCTION_PREFIX + " | Segment's size is not greater than zero");
			
			return null;
		}
		
		
		ByteArrayOutputStream bout_Segment = new ByteArrayOutputStream();

		boolean is_SegmentEnd = false;
		
		int n_BlockNumber =0;
		
		int n_BlockShift 	=  0;               //possition in segment to insert next readed block

		
		
		while(!is_SegmentEnd) {

			int I_BlockSize =0;
			
			String str_BlockSize = __readSocket(is__In,BLOCK_SIZE_LENGTH,os__Out);
			
			if(str_BlockSize==null){
				
				logger.error(FUNCTION_PREFIX + " | Can't get block size:BLOCK_NUMBER:"+n_BlockNumber);
				
				return null;
			}
			
			
			try{
				
				I_BlockSize = Integer.parseInt(str_BlockSize);
			}catch(NumberFormatException ex){
				
				logger.error(FUNCTION_PREFIX+":NumberFormatException was caught while parse block size:"+str_BlockSize+":BLOCK_NUMBER:"+n_BlockNumber+":"+ex.getMessage(),ex);
				
				
				return null;
			}
			
			
			if(I_BlockSize<=0){
				
				logger.error(FUNCTION_PREFIX+":Block size is not greater than zerro "+":BLOCK_NUMBER:"+n_BlockNumber);
				
				return null;
			}
			
			// The same bound as in readByteArr: the last block must fill the remaining count
			// exactly.
			if(I_BlockSize>I_SegmentSize){
				
				logger.error(FUNCTION_PREFIX+":Block size exceeds remaining segment size "+":BLOCK_NUMBER:"+n_BlockNumber+":BLOCK_SIZE:"+I_BlockSize+":REMAINING:"+I_SegmentSize);
				
				return null;
			}
			
			byte[] barr_Block = __readByteArrFromSocket(is__In, I_BlockSize,os__Out);
			
			if(barr_Block==null){
				
				logger.error(FUNCTION_PREFIX+":Can't read block."+"BLOCK_NUMBER:"+n_BlockNumber+":BLOCK_SIZE:"+I_BlockSize);
				
				return null;
			}
			
			
			
			//insert readed block into segment
			bout_Segment.write(barr_Block, 0, I_BlockSize);
			
			
			I_SegmentSize -= I_BlockSize;
			n_BlockShift += I_BlockSize;
			
			
			if (I_SegmentSize<=0) {
				is_SegmentEnd = true;
			}
			
			n_BlockNumber++;
			
		}
		
		 
		
		
		try {
			
			str_Segment = new String(bout_Segment.toByteArray(),CHARSET_ENCODING);	
			
		} catch (UnsupportedEncodingException e) {
			
			logger.error(FUNCTION_PREFIX +"| Can't suppurt encoding |"+CHARSET_ENCODING);
			
			return null;
		}
		
		
		return str_Segment;
	}
	
	/**
	 * Sends the array as one segment in blocks of at most I__OutputBufferSize bytes. The buffer
	 * size must be set positive first, since the loop below advances only by that size.
	 */
	public boolean writeByteStream(byte[] _outputSegment){
		
		String FUNCTION_PREFIX = "write byte stream to socket";
		
		if(_outputSegment==null){
			
			logger.error(FUNCTION_PREFIX + ":argument output_string is equal to NULL");
			
			return false;
		}
		
		int I_SegmentSize = _outputSegment.length;
		
		
		// The ten-digit header goes first, even for an empty array.
		boolean is_WriteOk = __writeSocket(os__Out,__getSegmentSizeString(String.valueOf(I_SegmentSize)),is__In);
		
		
		if(!is_WriteOk){
			
			logger.error(FUNCTION_PREFIX + ":can't write  segment length:"+I_SegmentSize);
			
			return false;
		}
		
		// An empty segment goes out as the length 0 alone, with no block, which read() rejects.
		if(I_SegmentSize==0){
			return true;
		}
		
			int n_BlockNumber =0;				// number of write blocks
			int I_ShiftLength 	=  0;               //position in segment of the next block to write
			
			// The test is strictly greater, so an array exactly one buffer long goes out as a
			// single block in the else branch.
			if(I_SegmentSize>this.I__OutputBufferSize) {

				boolean is_SegmentEnd = false;
				
				
				byte[] bar_Segment = _outputSegment; 
						
				// With buffer 1000 and 2500 bytes, the blocks are 1000 bytes from offset 0, 1000
				// from 1000 and 500 from 2000. The remaining count then drops to -500 and the loop
				// ends.
				int I_BlockSize = I__OutputBufferSize;
				
				
				while(!is_SegmentEnd) {


					byte[] bar_Block = new byte [I_BlockSize];
					
					try {
						
						//insert block into array
						for(int i =0;i<I_BlockSize;i++){
							// I_ShiftLength is this block's offset. Each block is at most the
							// bytes left after that offset, so the copy stays inside the array.
							bar_Block[i] = bar_Segment[i+I_ShiftLength];
						}
					}
					catch(IndexOutOfBoundsException ex) {
						logger.error(FUNCTION_PREFIX + "| IndexOutOfBoundsException |"+ex.getMessage(),ex);
						break;
					}
					
					
					//write block length to output socket stream
					is_WriteOk = __writeSocket(os__Out,__getBlockSizeString(String.valueOf(I_BlockSize)),is__In);
					
					
					if(!is_WriteOk){
						
						logger.error(FUNCTION_PREFIX + ":Can't write block size."+"BLOCK_NUMBER:"+n_BlockNumber+":BLOCK_SIZE:"+I_BlockSize);
						
						return false;
					}
				
					
					//write block to output socket stream
					is_WriteOk = __writeByteArrSocket(os__Out,bar_Block,is__In);
					
					if(!is_WriteOk){
						
						logger.error(FUNCTION_PREFIX + ":Can't write block."+"BLOCK_NUMBER:"+n_BlockNumber+":BLOCK_SIZE:"+I_BlockSize);
						
						return false;
					}
					
					
					// Subtracting a full buffer is exact for every block but the last. After the
					// last block the count is zero or negative, which ends the loop.
					I_SegmentSize -= I__OutputBufferSize;
					
					if 		(I_SegmentSize>I__OutputBufferSize)	I_BlockSize = I__OutputBufferSize;
					else if (I_SegmentSize>0)					I_BlockSize = I_SegmentSize;
					else 										is_SegmentEnd = true;
					
					I_ShiftLength 	+= I__OutputBufferSize;
					n_BlockNumber++;
				}//end  while
			}
			else {
				
				// One block carries the whole array, so its header equals the segment size.
				is_WriteOk = __writeSocket(os__Out,__getBlockSizeString(String.valueOf(I_SegmentSize)),is__In);
				
				
				if(!is_WriteOk){
					
					logger.error(FUNCTION_PREFIX + ":Can't write block size."+"BLOCK_NUMBER:"+n_BlockNumber+":BLOCK_SIZE:"+I_SegmentSize);
					
					return false;
				}
			
				
			    is_WriteOk = __writeByteArrSocket(os__Out,_outputSegment,is__In);
				
				if(!is_WriteOk){
					
					logger.error(FUNCTION_PREFIX + ":Can't write block."+"BLOCK_NUMBER:"+n_BlockNumber+":BLOCK_SIZE:"+I_SegmentSize);
					
					return false;
				}
			}
			
			
			try{
				// Flushed once, after all blocks. A flush failure makes the whole call return
				// false.
				os__Out.flush();
			}catch(IOException ex){
				
				logger.warn(FUNCTION_PREFIX + " | IOException  was caught while try to do operation  \"flush\"  " );
				
				return false;
			}
			
			
			return true;
	}
	
	/**
	 * Encodes the string as UTF-8 and sends those bytes with the same splitting as
	 * writeByteStream. The sizes therefore count bytes, not characters: "é" is one character but a
	 * two-byte segment.
	 */
	public boolean write(String _outputSegment){
		
		String FUNCTION_PREFIX = "write String to socket";
		
		if(_outputSegment==null){
			
			logger.error(FUNCTION_PREFIX + ":argument output_string is equal to NULL");
			
			return false;
		}
		
		
		byte [] barr_Segment = null;
		
		
		try {
			
			 barr_Segment = _outputSegment.getBytes(CHARSET_ENCODING);	

			
		} catch (UnsupportedEncodingException e) {
			
			logger.error(FUNCTION_PREFIX+"| Can't support codding "+CHARSET_ENCODING);
			
			return false;
		}
		
		
		int I_SegmentSize = barr_Segment.length;
		
		
		boolean is_WriteOk = __writeSocket(os__Out,__getSegmentSizeString(String.valueOf(I_SegmentSize)),is__In);
		
		
		if(!is_WriteOk){
			
			logger.error(FUNCTION_PREFIX + ":can't write  segment length:"+I_SegmentSize);
			
			return false;
		}
		
		// An empty segment goes out as the length 0 alone, with no block, which read() rejects.
		if(I_SegmentSize==0){
			return true;
		}
		
			int n_BlockNumber =0;				// number of write blocks
			
			if(I_SegmentSize>this.I__OutputBufferSize) {

				boolean is_SegmentEnd = false;
				
				String str_Segment  = _outputSegment; 
						
				int I_BlockSize = I__OutputBufferSize;
				
				int n_BlockShift 	=  0;               //position in segment of the next block to write
				
				
				while(!is_SegmentEnd) {


					byte[] barr_Block = new byte [I_BlockSize];
					
					try {
						
						//insert block into array
						for(int i =0;i<I_BlockSize;i++){
							barr_Block[i] = barr_Segment[i+n_BlockShift];
						}
					}
					catch(IndexOutOfBoundsException ex) {
						
						break;
					}
					
					
					//write block length to output socket stream
					is_WriteOk = __writeSocket(os__Out,__getBlockSizeString(String.valueOf(I_BlockSize)),is__In);
					
					
					if(!is_WriteOk){
						
						logger.error(FUNCTION_PREFIX + ":Can't write block size."+"BLOCK_NUMBER:"+n_BlockNumber+":BLOCK_SIZE:"+I_BlockSize);
						
						return false;
					}
				
					
					//write block to output socket stream
					is_WriteOk = __writeByteArrSocket(os__Out,barr_Block,is__In);
					
					if(!is_WriteOk){
						
						logger.error(FUNCTION_PREFIX + ":Can't write block."+"BLOCK_NUMBER:"+n_BlockNumber+":BLOCK_SIZE:"+I_BlockSize);
						
						return false;
					}
					
					
					I_SegmentSize -= I__OutputBufferSize;
					
					// Advances by the block just sent. For 2500 bytes and buffer 1000, the offsets
					// run 0, 1000 and 2000.
					n_BlockShift += I_BlockSize;
					
					if 		(I_SegmentSize>I__OutputBufferSize)	I_BlockSize = I__OutputBufferSize;
					else if (I_SegmentSize>0)					I_BlockSize = I_SegmentSize;
					else 										is_SegmentEnd = true;
					
					n_BlockNumber++;
				}//end  while
			}
			else {
				
				is_WriteOk = __writeSocket(os__Out,__getBlockSizeString(String.valueOf(I_SegmentSize)),is__In);
				
				
				if(!is_WriteOk){
					
					logger.error(FUNCTION_PREFIX + ":Can't write block size."+"BLOCK_NUMBER:"+n_BlockNumber+":BLOCK_SIZE:"+I_SegmentSize);
					
					return false;
				}
			
				
				is_WriteOk = __writeByteArrSocket(os__Out,barr_Segment,is__In);
				
			    if(!is_WriteOk){
					
					logger.error(FUNCTION_PREFIX + ":Can't write block."+"BLOCK_NUMBER:"+n_BlockNumber+":BLOCK_SIZE:"+I_SegmentSize);
					
					return false;
				}
			}
			
			
		try{
			os__Out.flush();
		}catch(IOException ex){
			
			logger.warn(FUNCTION_PREFIX + " | IOException  was caught while try to do operation  \"flush\"  " );
			return false;
		}
	
			
		return true;
		
	}
	
	
	
    /**
     * finalize socket input and output streams and socket itself 
     * errors while closing are only logged
     * @return boolean always <B>true</B>
     */	
   protected boolean _doFinalizeSocket(InputStream _in, OutputStream _out, Socket  _sck) {
	   
	   // Works on its arguments rather than the fields, so is__In and os__Out keep their
	   // references. Each close is tried even if an earlier one failed.
	   String FUNCTION_PREFIX = "finalize socket";   
	   
		if(_in!=null){

			try{
		
				_in.close();
		
			}
			catch(IOException ex){
			
		        logger.error(FUNCTION_PREFIX + ":IOException was caught while close input stream:"+ex.getMessage(),ex);
			} 
		}
	

		if(_out!=null){
		
			try{
			
				_out.close();
			}
			catch(IOException ex){
		
				logger.error(FUNCTION_PREFIX + ":IOException was caught while close output stream:"+ex.getMessage(),ex);

			}
		}
	
	
		if(_sck!=null){          
			try{
				_sck.close();
			}
			catch(IOException ex){
		
				logger.error(FUNCTION_PREFIX + ":IOException was caught while close Socket:"+ex.getMessage(),ex);
			}
		}
		
	
	return true;
}
          
   
   
   
   /**
    * Keep this from 1 to 99999. The block header has five digits, and the write loops rely on a
    * positive size to move through the data.
    */
   public void setOutputBufferSize(int _outputBufferSize) {
       
	   this.I__OutputBufferSize = _outputBufferSize;
   }
   
}
