/*
 * Frames text over socket streams: a segment is a 10-digit zero-padded decimal byte count,
 * followed by one or more blocks, each a 5-digit zero-padded byte count and then that many payload
 * bytes, with UTF8 as the encoding. _read parses a segment field by field through
 * __readArrayFromSocket and joins the block bytes into a string, while _write encodes a string and
 * splits it into blocks of at most outputBufferSize bytes. Subclasses implement doHandle, use
 * _read and _write on the client socket's streams, and call _doFinalizeSocket when done.
 * setOutputBufferSize must give a positive size before _write is called, because the field starts
 * at 0.
 */
package com.garvitor.workflow.wfserver.communication;

import com.garvitor.workflow.wfserver.WorkflowServer;
import com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.RequestHandlerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

import org.apache.commons.logging.Log;

/**
 * An abstract class for all client requests' handlers
 */
public abstract class AbstractClientRequestHandler {

    /**
     * Not assigned in this class, yet every failure path calls logger.error, so a subclass sets it
     * before the read and write helpers run.
     */
    protected Log logger;
    
    /**
     * length of string which keep segment's size
     */
    private final int SEGMENT_SIZE_LENGTH = 10;
    
    /**
     * lenght of string wich keep segment's block
     */
    private final int BLOCK_SIZE_LENGTH   = 5;

    /**
     * "UTF8" is a Java alias for the UTF-8 charset, and it is used both for the size fields and
     * for the payload.
     */
    private static final String ENCODING_UTF_8 = "UTF8";
    private final String defaultCoding = ENCODING_UTF_8;

    /**
     * size of output buffer
     */
    protected int outputBufferSize;
    
    
    
    /**
     * Left-pads the segment size with zeros up to SEGMENT_SIZE_LENGTH characters
     */
    private String __getSegmentSizeString(String _segmentSize )
    {
        // The field is zero-padded so the reader can take a fixed 10 bytes; for example, "123"
        // becomes "0000000123".
        String res = _segmentSize;

        // A string already at or beyond the width is returned unchanged, so a field that is too
        // long is not cut down.
        while(res.length() < SEGMENT_SIZE_LENGTH)
        {
            res = "0".concat(res);
        }

        return res;
    }

    /**
     * Left-pads the block size with zeros up to BLOCK_SIZE_LENGTH characters
     */
    private String __getBlockSizeString(String _blockSize)
    {
        String res = _blockSize;

        // With a block size above 99999 the result would be longer than the 5 bytes the reader
        // takes for this field.
        while(res.length() < BLOCK_SIZE_LENGTH)
            res = "0".concat(res);
        
        return res;
    }

    /**
     * Reads up to _readBlockSize bytes and returns them up to the first zero byte
     */
    private byte[] __readArrayFromSocket(InputStream _in, int _readBlockSize)
    {
        String FUNCTION_PREFIX = "generic  read from socket";

        int n_Symbols = 0;

        // The buffers are sized to exactly the field or block length the caller expects next on
        // the stream.
        byte[] b_InputArr = new byte[_readBlockSize];
        char[] c_InputArr = new char[_readBlockSize];

        try
        {
            // readNBytes blocks until _readBlockSize bytes arrive or the stream ends, and its
            // count is not checked; slots left unfilled stay zero, so an early end of stream looks
            // like a zero terminator.
            _in.readNBytes(b_InputArr, 0, _readBlockSize);

            // The scan stops at the first zero byte, and n_Symbols ends as the index of the last
            // byte before it, or _readBlockSize - 1 when there is no zero byte.
            for(int i  =0;i < _readBlockSize; i++)
            {
                if((int)b_InputArr[i] != 0)
                {
                    c_InputArr[i] = (char)b_InputArr[i];
                    n_Symbols = i;
                }
                else
                {
                    // A zero in the first byte means nothing usable was read, and the null return
                    // makes every caller in _read abort the segment.
                    if(i == 0)
                    {
                        logger.error(FUNCTION_PREFIX.concat(":Read NULL from socket"));
                        return null;
                    }
                    else
                    {
                        break;
                    }
                }
            }

        }
        catch(IOException ex)
        {
            logger.error(FUNCTION_PREFIX.concat(":IOException was caught while read from socket:") + ex.getMessage(), ex);
            return null; 
        }

        ByteArrayOutputStream bytestream_out = new ByteArrayOutputStream();

        // Example: the bytes "0000000042" hold no zero byte, so n_Symbols is 9 and all 10 bytes
        // are returned; for "AB" followed by zeros it is 1, and 2 bytes come back.
        int I_ByteOutLength = n_Symbols+1;

        bytestream_out.write(b_InputArr,0,I_ByteOutLength);

        byte[] barr_Out = new byte[I_ByteOutLength];

        for(int i = 0; i < barr_Out.length; i++)
        {
            barr_Out[i] = b_InputArr[i];
        }

        for(int i = 0; i < b_InputArr.length; i++)
        {
        }

        return barr_Out;
    }
    
    
    private boolean __writeSocket(OutputStream _out, String _writeString)
    {
        String FUNCTION_PREFIX = "generec write to socket";
        
        String str_Charset = this.defaultCoding;
        

        try
        {
            if(str_Charset == null)
            {
                _out.write(_writeString.getBytes());
            }
            else
            {
                // Encoding with defaultCoding gives the size headers the same byte form that _read
                // decodes.
                _out.write( _writeString.getBytes(str_Charset));
            }
        }
        catch(IOException ex)
        {
            logger.error(FUNCTION_PREFIX.concat(":IOException was caught while write to socket:") + ex.getMessage(), ex);
            return false;
        }
        
        return true;
    }
    

    
    /**
     * Overload for payloads that are already encoded, used for block bodies so the bytes counted
     * in the header are the bytes sent.
     */
    private boolean __writeSocket(OutputStream _out, byte[] _writeByte)
    {
        String FUNCTION_PREFIX = "generec write to socket";
            
                
        try
            {
                _out.write(_writeByte);
            }
            catch(IOException ex)
            {
                logger.error(FUNCTION_PREFIX.concat(":IOException was caught while write to socket:") + ex.getMessage(), ex);
                return false;            
            }
            return true;
    }
    

    /**
     * Reads a segment: its size, then size-prefixed blocks until the segment is complete
     * @param _in input stream of socket 
     * @return string read from socket or <B>null</B> if reading was unsuccessful
     */  
  protected String _read(InputStream _in)
  {
      String FUNCTION_PREFIX = "read from    socket";

      String str_Segment = new String();

      int I_SegmentSize = 0;

      String str_SegmentSize = null;

      // The segment size comes first on the stream, so it has to be consumed before any block
      // header.
      byte[] bar_SegmentSize = __readArrayFromSocket(_in, SEGMENT_SIZE_LENGTH);

      if(bar_SegmentSize == null)
      {
          logger.error(FUNCTION_PREFIX.concat("| Can't read segment size."));
          return null;
      }

      try
      {
          str_SegmentSize = new String(bar_SegmentSize, defaultCoding);
      } catch (UnsupportedEncodingException e)
      {
          logger.error(FUNCTION_PREFIX.concat("| Can't find codding ").concat(defaultCoding));
          return null;
      }

      if(str_SegmentSize == null)
      {
          logger.error(FUNCTION_PREFIX.concat(":Can't get segment size"));
          return null;
      }

      try
      {
          // Any character other than digits (with an optional sign) makes parseInt fail, and the
          // whole read returns null.
          I_SegmentSize = Integer.parseInt(str_SegmentSize);
      }
      catch(NumberFormatException ex)
      {
          logger.error(FUNCTION_PREFIX.concat(":NumberFormatException was caught while parse segment size:").concat(str_SegmentSize).concat(":") + ex.getMessage(), ex);
          return null;
      }

      // Zero and negative sizes are rejected, because the block loop relies on a positive
      // remaining count to end.
      if(I_SegmentSize == 0)
      {
          logger.error(FUNCTION_PREFIX.concat(" | Segment's size is equal to zero"));
          return null;
      }

      if(I_SegmentSize < 0)
      {
          logger.error(FUNCTION_PREFIX.concat(" | Segment's size is negative:").concat(String.valueOf(I_SegmentSize)));
          return null;
      }

      boolean is_SegmentEnd = false;

      int n_BlockNumber = 0;

      ByteArrayOutputStream barr_InputSegment = new ByteArrayOutputStream();

      // Each pass consumes one block header and its payload, and the loop runs until the declared
      // segment size is used up.
      while(is_SegmentEnd == false)
      {
          int I_BlockSize = 0;
          String str_BlockSize = null;

          byte[] barr_BlockSize = __readArrayFromSocket(_in, BLOCK_SIZE_LENGTH);

          if(barr_BlockSize == null)
          {
              logger.error(FUNCTION_PREFIX.concat("| Can't read vlock size. Block Number - ").concat(String.valueOf(n_BlockNumber)));
              return null;
          }

          try
          {
              str_BlockSize = new String(barr_BlockSize, defaultCoding);
          } catch (UnsupportedEncodingException e)
          {
              logger.error(FUNCTION_PREFIX.concat("| Can't find codding ").concat(defaultCoding));
              return null;
          }

          if(str_BlockSize == null)
          {
              logger.error(FUNCTION_PREFIX.concat(" | Can't get block size:BLOCK_NUMBER:").concat(String.valueOf(n_BlockNumber)));
              return null;
          }

          try
          {
              I_BlockSize = Integer.parseInt(str_BlockSize);
          }
          catch(NumberFormatException ex)
          {
              logger.error(FUNCTION_PREFIX.concat(":NumberFormatException was caught while parse block size:").concat(str_BlockSize).concat(":BLOCK_NUMBER:").concat(String.valueOf(n_BlockNumber)).concat(":") + ex.getMessage(), ex);
              return null;
          }

          if(I_BlockSize == 0)
          {
              logger.error(FUNCTION_PREFIX.concat(":Block size is equal to zerro :BLOCK_NUMBER:").concat(String.valueOf(n_BlockNumber)));
              return null;
          }

          // I_SegmentSize holds the bytes still expected, so a block that claims more than what
          // remains is rejected as well as one larger than the whole segment.
          if(I_BlockSize < 0 || I_BlockSize > I_SegmentSize)
          {
              logger.error(FUNCTION_PREFIX.concat(":Block size is out of segment bounds:BLOCK_NUMBER:").concat(String.valueOf(n_BlockNumber)).concat(":BLOCK_SIZE:").concat(String.valueOf(I_BlockSize)));
              return null;
          }

          byte[] barr_Block = __readArrayFromSocket(_in, I_BlockSize);
          if(barr_Block == null)
          {
              logger.error(FUNCTION_PREFIX.concat(":Can't read block.BLOCK_NUMBER:").concat(String.valueOf(n_BlockNumber)).concat(":BLOCK_SIZE:").concat(String.valueOf(I_BlockSize)));
              return null;
          }

          // __readArrayFromSocket cuts a block at its first zero byte, so the bytes it returns can
          // be shorter than I_BlockSize.
          barr_InputSegment.write(barr_Block, 0, barr_Block.length);
          // The missing tail is filled with zero bytes, keeping the collected length equal to the
          // declared block size; a block of 5 that comes back as 3 bytes gains 2 zeros.
          barr_InputSegment.write(new byte[I_BlockSize - barr_Block.length], 0, I_BlockSize - barr_Block.length);

          // Example: with segment size 3000 and blocks of 2000 and 1000, the remainder goes 1000
          // and then 0, which ends the loop.
          I_SegmentSize = I_SegmentSize - I_BlockSize;

          if(I_SegmentSize <=0)
          {
              is_SegmentEnd = true;
          }

          n_BlockNumber++;
      
      }
      
      try
      {
          // The block payloads are decoded together, so a multi-byte character split across two
          // blocks is still decoded whole.
          str_Segment = new String(barr_InputSegment.toByteArray(), defaultCoding);
      }
      catch (UnsupportedEncodingException e)
      {
          logger.error(FUNCTION_PREFIX.concat("| Can't find codding ").concat(defaultCoding));
          return null;
      }

      
      return str_Segment;
  }

  /**
   * @param _out output streme of socket 
   * @param _outputSegment string that must be written to output streme of socket
   * @return <B>true</B> if writing was successful <B>false</B> if writing was unsuccessful 
   */    
  protected boolean _write(OutputStream _out, String _outputSegment)
  {
      String FUNCTION_PREFIX = "write to socket";

      int I_SegmentSize = 0;
      
      byte[] barr_OutputSegement = null;

      try
      {
          // The size sent is the encoded byte length, not the character count; "é" counts as 2
          // bytes in UTF-8.
          barr_OutputSegement = _outputSegment.getBytes(defaultCoding);
          I_SegmentSize = barr_OutputSegement.length;
      } catch (UnsupportedEncodingException e)
      {
          logger.error("Can't find coding ".concat(defaultCoding));
          return false;
      }
      
      if(_outputSegment == null)
      {
          logger.error(FUNCTION_PREFIX.concat(":argument output_string is equal to NULL"));
          return false;
      }

      // The segment header goes out first, matching the order in which _read expects the fields.
      boolean is_WriteOk = __writeSocket(_out, __getSegmentSizeString(String.valueOf(I_SegmentSize)));
        
      if(!is_WriteOk)
      {
          logger.error(FUNCTION_PREFIX.concat(":can't write  segment length:").concat(String.valueOf(I_SegmentSize)));
          return false;
      }

      // An empty segment goes out as the length 0 alone, with no block, which the reader rejects.
      if(I_SegmentSize == 0)
      {
          return true;
      }


      int n_BlockNumber =0;

      int n_BlockArrayShift = 0;

      // A segment no larger than outputBufferSize is sent as a single block; a larger one is sent
      // in chunks of at most outputBufferSize bytes.
      if(I_SegmentSize > outputBufferSize)
      {
          boolean is_SegmentEnd = false;

          int I_BlockSize = outputBufferSize;

          while(is_SegmentEnd == false)
          {
              byte[] barr_Block = new byte[I_BlockSize];

              try
              {
                  // Copies the next slice of the encoded bytes, starting at n_BlockArrayShift,
                  // into this block's buffer.
                  for(int i=0; i < I_BlockSize; i++)
                  {
                      barr_Block[i] = barr_OutputSegement[(i + n_BlockArrayShift)];
                  }
              }
              catch(IndexOutOfBoundsException ex)
              {
                  return true;
              }

              is_WriteOk = __writeSocket(_out, __getBlockSizeString(String.valueOf(I_BlockSize)));
              
              if(!is_WriteOk)
              {
                  logger.error(FUNCTION_PREFIX.concat(":Can't write block size.BLOCK_NUMBER:").concat(String.valueOf(n_BlockNumber)).concat(":BLOCK_SIZE:").concat(String.valueOf(I_BlockSize)));
                  return false;
              }

              is_WriteOk = __writeSocket(_out, barr_Block);

              if(!is_WriteOk)
              {
                  logger.error(FUNCTION_PREFIX.concat(":Can't write block.BLOCK_NUMBER:").concat(String.valueOf(n_BlockNumber)).concat(":BLOCK_SIZE:").concat(String.valueOf(I_BlockSize)));
                  return false;
              }

              // The shift and the remaining count both move on by the full buffer size, because
              // every block except the last has exactly that length.
              n_BlockArrayShift += outputBufferSize;

              I_SegmentSize -= outputBufferSize;

              // Example with 4500 bytes and a buffer of 2000: the blocks are 2000, 2000 and 500,
              // after which the remainder is 0 and the loop stops.
              if(I_SegmentSize > outputBufferSize)
              {
                  I_BlockSize = outputBufferSize;
              }
              else if(I_SegmentSize > 0)
              {
                  I_BlockSize = I_SegmentSize;
              }
              else
              {
                  is_SegmentEnd = true;
              }
              
              n_BlockNumber++;
              
          }
      }
      else
      {
      		// Sends a single block header equal to the whole segment size, followed by all the
      		// encoded bytes.
      		is_WriteOk = __writeSocket(_out, __getBlockSizeString(String.valueOf(I_SegmentSize)));

              if(!is_WriteOk)
              {
                  logger.error(FUNCTION_PREFIX.concat(":Can't write block size.BLOCK_NUMBER:").concat(String.valueOf(n_BlockNumber)).concat(":BLOCK_SIZE:").concat(String.valueOf(I_SegmentSize)));
                  return false;
              }

              is_WriteOk = __writeSocket(_out, barr_OutputSegement);

              if(!is_WriteOk)
              {
                  logger.error(FUNCTION_PREFIX.concat(":Can't write block.BLOCK_NUMBER:").concat(String.valueOf(n_BlockNumber)).concat(":BLOCK_SIZE:").concat(String.valueOf(I_SegmentSize)));
                  return false;
              }
      }
      
      return true;
  }

  /**
   * @param _in input streme of socket 
   * @param _out output streme of socket
   * @param _sck socket that must be closed
   * @return <B>true</B> - finalizing was finished successful <B>false</B> - finalizing was finished unsuccessful
   */
  protected boolean _doFinalizeSocket(InputStream _in, OutputStream _out, Socket _sck)
  {
      String FUNCTION_PREFIX = "finalize socket";

      if(_in != null)
      {
          try
          {
              _in.close();
          }
          catch(IOException ex)
          {
              logger.error(FUNCTION_PREFIX.concat(":IOException was caught while close input stream:") + ex.getMessage(), ex);
          }
      }

      if(_out != null)
      {
          try
          {
            _out.close();
          }
          catch(IOException ex)
          {
              logger.error(FUNCTION_PREFIX.concat(":IOException was caught while close output stream:") + ex.getMessage(), ex);
          }
      }

      if(_sck != null)
      {
          try
          {
              _sck.close();
          }
          catch(IOException ex)
          {
              logger.error(FUNCTION_PREFIX.concat(":IOException was caught while close Socket:") + ex.getMessage(), ex);
          }
      }
      // Close failures are only logged, and each close is still attempted, so the caller gets true
      // in every case.
      return true;
  }

  /**
   * 
   * This method must be realized in the child's classes 
   * @param clientSocket client socket
   * @param workflowServer link on workflow server instance
   * @param uniqueId unique id of current thread
   * @return <B>true</B> if the request was handled successfully
   * @throws RequestHandlerException
   */
  public abstract boolean doHandle(Socket clientSocket, WorkflowServer workflowServer, String uniqueId) throws RequestHandlerException;

  
  /**
   * 
   * @param outputBufferSize The outputBufferSize to set.
   */
  public void setOutputBufferSize(int outputBufferSize)
  {
      // _write reads this value as its block limit, so it should be positive and no larger than
      // 99999 to fit the 5-digit block field.
      this.outputBufferSize = outputBufferSize;
  }
  
  
  /**
   * 
   * @return Returns the outputBufferSize.
   */
  public int getOutputBufferSize()
  {
      return outputBufferSize;
  }


  

}
