/*
 * Frames strings over a socket as length-prefixed segments and carries them both ways. A segment
 * starts with its byte count as ten zero-padded decimal digits, followed by one or more blocks,
 * each a five-digit zero-padded byte count and then those bytes. write() encodes the text to
 * UTF-8, sends the count and splits the bytes into blocks no longer than the output buffer size;
 * read() reads the count, collects blocks until their sizes cover it and decodes the bytes as
 * UTF-8. The streams stay null until doCreateInputAndOutputStreams() succeeds, so it must run
 * before read() or write(), and close() releases the streams and the socket.
 */
package DaltaTix;

import DrasaVio.WorkflowLogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;

/**
 * One instance owns one socket and its two streams; read() and write() share only the stream
 * fields, and each keeps a segment's sizes in locals, so no framing state lives between calls.
 */
public class SocketLibrary
{

  protected Log   logger=
  WorkflowLogFactory.getExtendLog( SocketLibrary.class );

  /**
   * The socket this instance owns; close() closes it after both streams.
   */
  private Socket          sck__Client   =null;
  /**
   * Set by doCreateInputAndOutputStreams(); null before that call and after close().
   */
  private InputStream   is__In        =null;
  private OutputStream  os__Out       =null;

  protected int I__InputBufferSize;
  /**
   * Largest block write() sends; zero until setOutputBufferSize() is called.
   */
  protected int I__OutputBufferSize;
  /**
   * Width of the segment byte count header; ten digits hold any non-negative int, since the
   * largest is 2147483647.
   */
  private final int SEGMENT_SIZE_LENGTH=10;

  /**
   * Width of each block's byte count header; five digits hold counts up to 99999.
   */
  private final int BLOCK_SIZE_LENGTH=5;



  public SocketLibrary(Socket sck__Client)
  {
    this.sck__Client=sck__Client;

  }


  public boolean doCreateInputAndOutputStreams()
  {
    final String FUNCTION_PREFIX="create input and output streams";
    try{
      // The input stream is fetched first; if either fetch fails, close() releases whatever was
      // already opened and the caller gets false.
      this.is__In=this.sck__Client.getInputStream();
    }
    catch ( IOException ex ){
      logger.error(FUNCTION_PREFIX+
                   " | IOException was caught while get input stream for socket:"+
                   ex.getMessage(),ex
                  );
      this.close();
      return false;
    }

    try {
      this.os__Out=this.sck__Client.getOutputStream();
      return true;
    }
    catch ( IOException ex ){
      logger.error(FUNCTION_PREFIX+
                   " | IOException was caught while get output stream for socket:"+
                   ex.getMessage(),ex
                  );
      this.close();
      return false;
    }
  }



  public void  close()
  {
    final String FUNCTION_PREFIX="close socket";

    // When closing the input fails, the field is nulled and close() recurses, so the inner call
    // skips the input and goes on to the output and the socket; the return then keeps this call
    // from closing them a second time.
    if(this.is__In!=null) {
      try{
        this.is__In.close();
      }
      catch ( IOException ex ){
        logger.error(FUNCTION_PREFIX+
                    " | IOException was caught while close input stream:"+
                    ex.getMessage()
                    );
        this.is__In=null;
        this.close();
        return;
      }
    }
    this.is__In=null;

    // Same pattern as the input: a failed output close nulls the field and recurses, so the socket
    // is still closed.
    if(this.os__Out!=null) {
      try{
        this.os__Out.close();
      }
      catch ( IOException ex ){
        logger.error(FUNCTION_PREFIX+
                    " | IOException was caught while close output stream:"+
                    ex.getMessage()
                    );
        this.os__Out=null;
        this.close();
        return;
      }
    }
    this.os__Out=null;

    try{
      sck__Client.close();
    }
    catch ( IOException ex ){
      logger.error(FUNCTION_PREFIX+
                  " | IOException was caught while close socket:"+
                  ex.getMessage()
                  );
      return;
    }
  }

  private String  __getSegmentSizeString(String _segmentSize)
  {
    // Left-pads with zeros, so "42" becomes "0000000042"; a string already ten or more characters
    // long is returned unchanged.
    while(_segmentSize.length()<this.SEGMENT_SIZE_LENGTH){
      _segmentSize="0"+_segmentSize;
    }
    return _segmentSize;
  }


  private String  __getBlockSizeString(String _blockSize)
  {
    // Same padding to five characters, so "512" becomes "00512".
    while(_blockSize.length()<this.BLOCK_SIZE_LENGTH){
      _blockSize="0"+_blockSize;
    }
    return _blockSize;
  }


  /**
   * Reads until _readBlockSize bytes arrive or the stream ends. Unfilled slots
   * stay zero, and the first zero byte ends the string. A zero at index 0, including at end of
   * stream, gives null.
   */
  private String __readSocket(InputStream _in, int _readBlockSize)
  {
    final String FUNCTION_PREFIX="generic  read from socket";
    byte b_InputArr[]= new byte[_readBlockSize];
    char c_InputArr[]= new char[_readBlockSize];
    int n_Symbols=0;
    try{
        // readNBytes blocks until the full count arrives or the stream ends; on an early end the
        // slots not reached keep their zero.
        _in.readNBytes(b_InputArr,0,_readBlockSize);
      }
    catch ( IOException ex ){
      logger.error(FUNCTION_PREFIX+
                  ":IOException was caught while read from socket:"+
                  ex.getMessage(),ex
                  );
     return null;
    }

    for(int i=0;i < _readBlockSize;++i){
      if(b_InputArr[i]!=0){
        // One char per byte; read() decodes the whole segment as UTF-8.
        c_InputArr[i]=(char)(b_InputArr[i]&0xFF);
        n_Symbols=i;
      }
      else{
        if(i==0) {
          logger.error(FUNCTION_PREFIX+":Read NULL from socket"
                       );
          return null;
        }
        break;
      }
    }

    // n_Symbols holds the index of the last nonzero byte kept, so the string has n_Symbols+1
    // chars; "00012" gives index 4 and a five-char string.
    String str_Rezult= String.valueOf(c_InputArr,0,n_Symbols+1);

    return str_Rezult;

  }

  private boolean __writeSocket(OutputStream _out, String    _writeString)
  {
    final String FUNCTION_PREFIX="generec write to socket";
    try{
      // Each char is one byte: write() has already turned the segment into its UTF-8 bytes.
      _out.write(_writeString.getBytes(StandardCharsets.ISO_8859_1));
    }
    catch ( IOException ex ){
     logger.error(FUNCTION_PREFIX+
                  ":IOException was caught while write to socket:"+
                  ex.getMessage(),ex
                  );
     return false;
    }
    return true;
  }

  public String read()
  {
    final String FUNCTION_PREFIX="read from    socket";
    String str_Segment="";

    int I_SegmentSize=0;
    // The header is parsed as a decimal int, so leading zeros are fine: "0000000042" gives 42,
    // while non-digit text makes read() return null.
    String str_SegmentSize=this.__readSocket(this.is__In,SEGMENT_SIZE_LENGTH);
    if(str_SegmentSize==null) {
      logger.error(FUNCTION_PREFIX+
                       ":"+
                       "Can't get segment size"
                      );
      return null;
    }

    try{
      I_SegmentSize=Integer.parseInt(str_SegmentSize);
    }
    catch ( NumberFormatException ex ){
      logger.error(FUNCTION_PREFIX+
                       ":"+
                       "NumberFormatException was caught while parse segment size:"+
                       str_SegmentSize+
                       ":"+
                       ex.getMessage(),ex
                      );
      return null;
    }

    if(I_SegmentSize==0){
      logger.error(FUNCTION_PREFIX+
                       " | "+
                       "Segment's size is equal to zero"
                      );
      return null;
    }
    boolean is_SegmentEnd   =false;
    int n_BlockNumber=0;
    // Blocks are appended until their sizes add up to at least the segment count; for a count of
    // 10 sent as blocks of 4, 4 and 2, the remainder goes 6, 2, 0 and the loop stops.
    while(!is_SegmentEnd){
      int I_BlockSize=0;
     String str_BlockSize=this.__readSocket(this.is__In, this.BLOCK_SIZE_LENGTH);
      if(str_BlockSize==null) {
        logger.error(FUNCTION_PREFIX+
                         " | "+
                         "Can't get block size"+
                         ":BLOCK_NUMBER:"+n_BlockNumber
                        );
        return null;
      }
      try{
          I_BlockSize=Integer.parseInt(str_BlockSize);
        }
        catch ( NumberFormatException ex ){
          logger.error(FUNCTION_PREFIX+
                           ":"+
                           "NumberFormatException was caught while parse block size:"+
                           str_BlockSize+
                           ":"+
                           "BLOCK_NUMBER:"+
                           n_BlockNumber+
                           ":"+
                           ex.getMessage(),ex
                          );
          return null;
        }
        if(I_BlockSize==0){
          logger.error(FUNCTION_PREFIX+
                           ":"+
                           "Block size is equal to zerro "+
                           ":BLOCK_NUMBER:"+n_BlockNumber
                          );
          return null;
        }

        String str_Block=this.__readSocket(this.is__In,I_BlockSize);
        if(str_Block==null) {
          logger.error(FUNCTION_PREFIX+
                           ":"+
                           "Can't read block."+
                           "BLOCK_NUMBER:"+n_BlockNumber+
                           ":BLOCK_SIZE:"+I_BlockSize
                          );
        return null;
        }
       str_Segment+=str_Block;
       I_SegmentSize-=I_BlockSize;
       if(I_SegmentSize<=0){
         is_SegmentEnd=true;
       }
       ++n_BlockNumber;
    }
    // The chars are still one per byte, so turning them back into ISO-8859-1 bytes recovers the
    // raw bytes, which are then decoded as UTF-8; a two-byte character such as é arrives as two
    // chars and leaves as one.
    return new String(str_Segment.getBytes(StandardCharsets.ISO_8859_1),StandardCharsets.UTF_8);
  }


  public boolean write(String _outputSegment)
  {
    final String FUNCTION_PREFIX="write to socket";

    if(_outputSegment==null){
      logger.error(FUNCTION_PREFIX+
                   ":"+
                   "argument output_string is equal to NULL"
                  );
      return false;
    }
    // One char per UTF-8 byte, so the sizes count bytes, as the server reads them.
    _outputSegment=new String(_outputSegment.getBytes(StandardCharsets.UTF_8),StandardCharsets.ISO_8859_1);
    // This is the byte count of the UTF-8 form, not the number of characters in the argument.
    int I_SegmentSize=_outputSegment.length();

    boolean is_WriteOk= false;


    // The segment header always goes out first, even when no block follows.
    is_WriteOk=this.__writeSocket(this.os__Out,
                                   this.__getSegmentSizeString(String.valueOf(I_SegmentSize))
                                  );
    if(!is_WriteOk) {
      logger.error( FUNCTION_PREFIX+
                        ":"+"can't write  segment length:"+
                        I_SegmentSize
                      );
      return false;
    }
    int n_BlockNumber=0;
    // An empty segment goes out as the length 0 alone, with no block, which read() rejects.
    if(I_SegmentSize==0){
      return true;
    }
    // The segment fits in one block.
    if(I_SegmentSize<=this.I__OutputBufferSize){

        // A single block carries the whole segment, so its size header equals the segment count.
        is_WriteOk=this.__writeSocket(this.os__Out,
                                       this.__getBlockSizeString(String.valueOf(I_SegmentSize))
                                      );
        if(!is_WriteOk) {
          logger.error(FUNCTION_PREFIX+
                           ":"+
                           "Can't write block size."+
                           "BLOCK_NUMBER:"+n_BlockNumber+
                           ":BLOCK_SIZE:"+I_SegmentSize
                          );
          return false;
        }
        is_WriteOk=this.__writeSocket(this.os__Out,
                                        _outputSegment
                                      );

        if(!is_WriteOk) {
          logger.error(FUNCTION_PREFIX+
                           ":"+
                           "Can't write block."+
                           "BLOCK_NUMBER:"+n_BlockNumber+
                           ":BLOCK_SIZE:"+I_SegmentSize
                          );
          return false;
        }
        return true;
    }

    boolean is_SegmentEnd=false;

    String str_Segment=_outputSegment;
    // Larger segments are cut into blocks of I__OutputBufferSize, with a shorter last block when
    // the count is not a multiple of it.
    int I_BlockSize=this.I__OutputBufferSize;


    // With a buffer of 4 and 10 bytes, blocks of 4, 4 and 2 go out; after the last one,
    // I_SegmentSize drops from 2 to -2 and the loop ends.
    while(!is_SegmentEnd){
      String str_Block=null;
      try{
         // If the remaining text is shorter than the block size, substring throws and the method
         // returns true without sending that text.
         str_Block=str_Segment.substring(0,I_BlockSize);
      }
      catch(IndexOutOfBoundsException ex){
      //----------------------------------------------------------------
      // work done
      //----------------------------------------------------------------
        return true;
      }

      is_WriteOk=this.__writeSocket(this.os__Out,
                                     this.__getBlockSizeString(String.valueOf(I_BlockSize))
                                    );
      if(!is_WriteOk) {
        logger.error(FUNCTION_PREFIX+
                         ":"+
                         "Can't write block size."+
                         "BLOCK_NUMBER:"+n_BlockNumber+
                         ":BLOCK_SIZE:"+I_BlockSize
                        );
        return false;
      }
      is_WriteOk=this.__writeSocket(this.os__Out,
                                      str_Block
                                    );
      if(!is_WriteOk) {
        logger.error(FUNCTION_PREFIX+
                         ":"+
                         "Can't write block."+
                         "BLOCK_NUMBER:"+n_BlockNumber+
                         ":BLOCK_SIZE:"+I_BlockSize
                        );
        return false;
      }
      try{
        str_Segment=str_Segment.substring(I_BlockSize);
      }
      catch(IndexOutOfBoundsException ex){
      //----------------------------------------------------------------
      // work done
      //----------------------------------------------------------------
        return true;
      }
      // The remainder shrinks by the buffer size, and the next block is either a full buffer or
      // whatever is left.
      I_SegmentSize-=I__OutputBufferSize;
      if   (I_SegmentSize>I__OutputBufferSize){
            I_BlockSize=this.I__OutputBufferSize;
      }
      else if(I_SegmentSize>0){
        I_BlockSize=I_SegmentSize;
      }
      else
        is_SegmentEnd=true;
      ++n_BlockNumber;
    }
    return true;
  }

  //------------------------------------------------------------------------
  // closes the given streams and socket, logging any failure
  //-----------------------------------------------------------------------
  protected boolean _doFinalizeSocket(InputStream _in,
                                      OutputStream _out,Socket _sck)
  {
    final String FUNCTION_PREFIX="finalize socket";

    // Each close is tried on its own, so one failure is logged and the rest still run; the result
    // is true in every case.
    if(_in!=null) {
      try{_in.close();}
      catch(IOException ex) {
        logger.error(FUNCTION_PREFIX+
                         ":"+
                         "IOException was caught while close input stream:"+
                         ex.getMessage(),ex
                        );
      }
    }
    if(_out!=null) {
      try{
        _out.close();
      }
      catch(IOException ex) {
        logger.error(FUNCTION_PREFIX+
                         ":"+
                         "IOException was caught while close output stream:"+
                         ex.getMessage(),ex
                        );
      }
    }
    if(_sck!=null)  {
      try{_sck.close();}
      catch(IOException ex) {
        logger.error(FUNCTION_PREFIX+
                         ":"+
                         "IOException was caught while close Socket:"+
                         ex.getMessage(),ex
                        );
      }
    }
    return true;
  }

  public void setOutputBufferSize(int _outputBufferSize)
  {
    // Set this before write(), since it decides whether a segment goes out as one block or several
    // and how large each block is.
    this.I__OutputBufferSize = _outputBufferSize;
  }
}
