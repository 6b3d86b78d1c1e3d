/*
 * Static helpers for encoding a WAV file to AAC with ADTS framing, formatting durations, checking
 * names, scaling a color's alpha, packing a session's settings into a delimited string, renaming
 * pictures and reading a text file. The encoder keeps its MediaCodec, format and buffer arrays in
 * static fields. encodeDataFromFile calls prepareCodec to fill those fields, writes each encoded
 * frame after a header from addADTStoPacket, and ends with freeCodec, which clears the codec.
 * Every encode therefore runs through one codec held by the class.
 */
package com.belneto.clearrecordV2;

import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class Utils {
    /**
     * These fields are static so that prepareCodec, the encode loop and freeCodec share one codec
     * and its buffer arrays.
     */
    static ByteBuffer inputBuffer;
	static ByteBuffer[] codecInputBuffers;
	static ByteBuffer[] codecOutputBuffers;
	static MediaCodec mediaCodec = null;
	static MediaFormat mediaFormat;
	
	public static void encodeDataFromFile(int sampleRate, String wavFileLocation, String encFileLocation) {
        byte[] pcmData = new byte[1920];
        RandomAccessFile wavFile = null;
		try {
			wavFile = new RandomAccessFile(wavFileLocation,"r");
	        wavFile.seek(0);
	        // skip the 44-byte WAV header
	        wavFile.skipBytes(44);
			// The output file holds raw ADTS frames one after another, with no other container
			// around them.
			FileOutputStream encodedOutput = new FileOutputStream(new File(encFileLocation));
    		prepareCodec(sampleRate);
    		int read = 0;
    		MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	        // Each read is queued with its own length. After the end of the file an empty input
	        // carries the end of stream, and the output is then drained until the encoder passes
	        // it on.
	        while ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
	    		// Once a read has returned -1, the end of stream is already queued and no further
	    		// input buffer is requested; until then, dequeueInputBuffer(-1) waits until a
	    		// buffer is free.
	    		int inputBufferIndex = read == -1 ? -1 : mediaCodec.dequeueInputBuffer(-1);
	    		if (inputBufferIndex >= 0) {
	    		    // A short last read, say 700 of 1920 bytes, is queued with length 700, so
	    		    // stale bytes past it never reach the encoder.
	    		    read = wavFile.read(pcmData);
	    		    inputBuffer = codecInputBuffers[inputBufferIndex];
	    		    inputBuffer.clear();
	    		    inputBuffer.put(pcmData, 0, Math.max(read, 0));
	    		    mediaCodec.queueInputBuffer(inputBufferIndex, 0,
	    		            Math.max(read, 0), 0, read == -1 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
	    		}   
	    		// Timeout 0 polls while there is input left to queue.
	    		int outputBufferIndex = mediaCodec.dequeueOutputBuffer(mBufferInfo, read == -1 ? 10000 : 0);
	    		ByteBuffer outputBuffer;
	    		if (outputBufferIndex >= 0) {
	    		    int outBitsSize   = mBufferInfo.size;
	    		    // Each frame grows by the 7-byte header: a 371-byte payload is written as 378
	    		    // bytes.
	    		    int outPacketSize = outBitsSize + 7;   
	    		    btPostFlag:	{
	    		        // Any flagged buffer, such as codec config data or the end-of-stream
	    		        // buffer, is released without being written.
	    		        if (mBufferInfo.flags != 0){
	    		            mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
	    		            break btPostFlag; 	
	    		        }
	    		        outputBuffer = codecOutputBuffers[outputBufferIndex];
	    		        outputBuffer.position(mBufferInfo.offset);
	    		        outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);

	    		        try {
	    		            byte[] outData = new byte[outPacketSize];
		        	        addADTStoPacket(outData,outPacketSize, sampleRate);

		        	        // The payload lands after the header, at index 7, and the position is
		        	        // then reset to the buffer's offset before release.
		        	        outputBuffer.get(outData, 7, outBitsSize);  
		        	        outputBuffer.position(mBufferInfo.offset);
		        	        encodedOutput.write(outData);
		        	        
	    		        } catch (IOException e) {
		        	        Log.e("test", "failed writing bitstream data to file");
		        	        e.printStackTrace();
		        	    }
	    		        outputBuffer.clear();
	    		        mediaCodec.releaseOutputBuffer(outputBufferIndex, false); 
	    		    }
	    		} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
	    		    // The codec can replace its output buffer set, so the cached array is
	    		    // refreshed before a later index is used with it.
	    		    codecOutputBuffers = mediaCodec.getOutputBuffers();
	    		}
	    	}	
	        wavFile.close();
	        encodedOutput.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        
        // Runs after both normal completion and a caught IOException, so the codec is stopped and
        // released in either case.
        freeCodec();
    }	

	/**
	 * Configures a mono AAC LC encoder at the given sample rate and 192*1024 = 196608 bits per
	 * second, then starts it and caches its input and output buffer arrays.
	 */
	private static void prepareCodec(int sampleRate) { 
		mediaFormat = new MediaFormat();
		mediaFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
		mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
		mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 192*1024);
        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        try {
			mediaCodec = MediaCodec.createEncoderByType(mime);
		} catch (Exception e) {
			
			e.printStackTrace();
		}	
        try{
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }catch (IllegalStateException e) {
            
        }
        mediaCodec.start();
        codecInputBuffers = mediaCodec.getInputBuffers();
        codecOutputBuffers = mediaCodec.getOutputBuffers();
        
    }
	
	/**
	 * Fills the first 7 bytes of packet as an ADTS header; packetLen is the length of the whole
	 * frame, including those 7 bytes.
	 */
	private static void addADTStoPacket(byte[] packet, int packetLen, int sampleRate) {
	
		int profile	= MediaCodecInfo.CodecProfileLevel.AACObjectLC;//AAC LC
		int freqIdx = 4; //44.1KHz
		// A sample rate other than the three constants below keeps index 4.
		if(sampleRate == Constants.SAMPLE_RATE_16KHZ){
		    freqIdx = 8; 
		}
		else if(sampleRate == Constants.SAMPLE_RATE_32KHZ){
		    freqIdx = 5;
		}
		else if(sampleRate == Constants.SAMPLE_RATE_48KHZ){
		    freqIdx = 3;
		}
		int chanCfg = 1;//mono

		packet[0] = (byte)0xFF;
		packet[1] = (byte)0xF9;
		packet[2] = (byte)(((profile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));
		// packetLen is split over three bytes: bits above 10 go here, bits 10 to 3 go in
		// packet[4], and bits 2 to 0 go at the top of packet[5]. For 378 this gives 0, 47 and 64 +
		// 0x1F.
		packet[3] = (byte)(((chanCfg&3)<<6) + (packetLen>>11));
		packet[4] = (byte)((packetLen&0x7FF) >> 3);
		packet[5] = (byte)(((packetLen&7)<<5) + 0x1F);
		packet[6] = (byte)0xFC;
	    
	}
	
	private static void freeCodec() {
		// Does nothing when mediaCodec is null; setting it to null afterwards means the next
		// prepareCodec builds a fresh encoder.
		if (mediaCodec != null) {
		    mediaCodec.stop();
		    mediaCodec.release();
		    mediaCodec = null;
		}
	}   
	
	/**
	 * Truncates to whole seconds and gives MM:SS under an hour and HH:MM:SS from an hour up;
	 * 3725.9 becomes 01:02:05 and 75 becomes 01:15.
	 */
	public static String timeToString(double durationSeconds)
    {
        int seconds = (int) durationSeconds;
        String sessionStopString = "";
        int hours;
        int min;
        int sec;
        
        hours = seconds / 3600;
        if(hours >= 1)
        {
            if(hours < 10)
            {
            	// extra zero at start
                sessionStopString = sessionStopString + "0";
            }
            sessionStopString = sessionStopString + String.valueOf(hours) + ":";
            seconds = seconds - (hours * 3600);
        }
        
        min = seconds/60;
        if(min < 10)
        {
        	// extra zero at start
            sessionStopString = sessionStopString + "0";
        }
        sessionStopString = sessionStopString + String.valueOf(min) + ":";
        seconds = seconds - (min * 60);
        
        sec = seconds % 60;
        if(sec < 10)
        {
        	// extra zero at start
            sessionStopString = sessionStopString + "0";
        }
        sessionStopString =  sessionStopString + String.valueOf(sec);
        return sessionStopString;
    } 

	/**
	 * Returns 0 for a valid name, 1 when it is longer than 25 characters, 2 at the first character
	 * that is not a letter, a digit or one of - _ ( ) { } [ ], and 3 when it is empty; "My Note"
	 * gives 2 because of the space.
	 */
	static int checkName(String text)
    {
        int nameError = 0;
        Character ch;
        Character hyphen = '-';
        Character underscore = '_';
        Character openParen = '(';
        Character closeParen = ')';
        Character openBrace = '{';
        Character closeBrace = '}';
        Character openBracket = '[';
        Character closeBracket = ']';
        
        if(text.length() > 25 )
        {
            nameError =  1;
        }
        else if(text.length() != 0)
        {
            for(int i = 0 ; i < text.length(); i++ )
            {
                ch = text.charAt(i);
                if(ch.compareTo(hyphen) == 0 || ch.compareTo(underscore) == 0 || ch.compareTo(openParen) == 0 || ch.compareTo(closeParen) == 0 || 
                        ch.compareTo(openBrace) == 0 || ch.compareTo(closeBrace) == 0 || ch.compareTo(openBracket) == 0 || ch.compareTo(closeBracket) == 0 
                        || Character.isLetterOrDigit(ch)   )
                {
                    
                }
                else
                {
                    nameError = 2;
                    break;
                }
            }
        }
        else
        {
            nameError = 3;
        }
        return nameError;
    }	
	
	static int adjustAlpha(int color, float factor) 
	{
	    // Only alpha is scaled and rounded: with factor 0.5, an alpha of 255 becomes 128 and the
	    // color channels stay the same.
	    int alpha = Math.round(Color.alpha(color) * factor);
	    int red = Color.red(color);
	    int green = Color.green(color);
	    int blue = Color.blue(color);
	    return Color.argb(alpha, red, green, blue);
	}
	
	/**
	 * Builds Category-<category as JSON>%TagsOfSession-<tags>%BitRate-<bit
	 * rate>%TotalDuration-<duration>%, with each tag written as id#name#duration$; tag 3 named
	 * intro at 12.5 adds 3#intro#12.5$.
	 */
	static String generateAudioParamString(RecordSession session) {
        
        String audioParamString = "";
        String sessionCategoryString = "Category-";
        String sessionTagsString = "TagsOfSession-";
        String sessionBitRateString = "BitRate-";
        String sessionDurationString = "TotalDuration-";
        String categoryString = new Gson().toJson(session.getCategory());
        sessionCategoryString = sessionCategoryString.concat(categoryString);
        sessionCategoryString = sessionCategoryString.concat("%");
        String tagStringTag = "";
        // Iterating the lazy collection queries the session's tags in duration order; with no tags
        // the section is just TagsOfSession-%.
        for(Tag tag: session.getTags()) {
            tagStringTag = tagStringTag.concat(String.valueOf(tag.id));
            tagStringTag = tagStringTag.concat("#");
            tagStringTag = tagStringTag.concat(tag.tagName);
            tagStringTag = tagStringTag.concat("#");
            tagStringTag = tagStringTag.concat(String.valueOf(tag.duration));
            tagStringTag = tagStringTag.concat("$"); 
        }
        sessionTagsString = sessionTagsString.concat(tagStringTag);
        sessionTagsString = sessionTagsString.concat("%");
        sessionBitRateString = sessionBitRateString.concat(String.valueOf(session.getBitRate()));
        sessionBitRateString = sessionBitRateString.concat("%");
        sessionDurationString = sessionDurationString.concat(String.valueOf(session.getDuration()));
        sessionDurationString = sessionDurationString.concat("%"); 
        
        audioParamString = audioParamString.concat(sessionCategoryString);
        audioParamString = audioParamString.concat(sessionTagsString);
        audioParamString = audioParamString.concat(sessionBitRateString);
        audioParamString = audioParamString.concat(sessionDurationString);
        
        return audioParamString;
    }
	
	/**
	 * Renames a recording's pictures (IMG_<date>_<time>_<label>_<n>.jpg) after its new label.
	 */
	static void renamePictures(File albumDir, String oldLabel, String newLabel) {
		// Both labels need a dot, because lastIndexOf otherwise returns -1 and substring throws;
		// "Meeting.m4a" becomes "_Meeting_".
		String from = "_" + oldLabel.substring(0, oldLabel.lastIndexOf(".")) + "_";
		String to = "_" + newLabel.substring(0, newLabel.lastIndexOf(".")) + "_";
		File[] images = albumDir.listFiles();
		// listFiles gives null when albumDir is not a directory or cannot be read, and then
		// nothing is renamed.
		if (images != null) {
			for (File image : images) {
				if (image.getName().endsWith(".jpg") && image.getName().contains(from)) {
					// replace swaps every occurrence, so IMG_1_2_Meeting_1.jpg becomes
					// IMG_1_2_Review_1.jpg for labels Meeting.m4a and Review.m4a.
					image.renameTo(new File(albumDir, image.getName().replace(from, to)));
				}
			}
		}
	}

	/**
	 * A \n follows each line, so a non-empty file's text ends in one and \r\n endings come back as
	 * \n, while an empty file gives an empty string.
	 */
	static String readFile(String filename) throws IOException {
	    BufferedReader reader = new BufferedReader(new FileReader(filename));
	    try {
	        StringBuilder builder = new StringBuilder();
	        String line = reader.readLine();

	        while (line != null) {
	            builder.append(line);
	            builder.append("\n");
	            line = reader.readLine();
	        }
	        return builder.toString();
	    } finally {
	        reader.close();
	    }
	}
}
