/*
 * Describes an audio stream by encode type, sample rate and bit depth, with named constants for
 * the values each field takes. It also offers a field-by-field comparison and a formatted string
 * for logging.
 */
package com.mm.android.avnetsdk.param;

public class AV_Audio_Format {
    public int      nEncodeType;          // 音频压缩格式
    public int      nSamplesPerSecond;    // 音频采样率
    public int      nBitsPerSample;         // 采样深度

    // 音频压缩类型
    public final static int  AT_ENCODE_FORMAT_PCM = 1;   // 音频编码格式未压缩数据
    public final static int  AT_ENCODE_FORMAT_G711A = 2;  // 音频编码格式G711-A
    public final static int  AT_ENCODE_FORMAT_G711U = 3;  // 音频编码格式G711-U

    // 音频采样率
    public final static int  AT_BITRATE_8000 = 8000;      // 8K
    public final static int  AT_BITRATE_16000 = 16000;    // 16K
    public final static int  AT_BITRATE_48000 = 48000;    // 48K
    public final static int  AT_BITRATE_8192 = 8192;		// 8k
    
    // 采样深度
    public final static int  AT_DEPTH_8 = 8;      // 8bit
    public final static int  AT_DEPTH_16 = 16;    // 16bit
    
    public AV_Audio_Format(){
    }
    
    public AV_Audio_Format(int nType, int nRate, int nDepth){
        this.nEncodeType = nType;
        this.nSamplesPerSecond = nRate;
        this.nBitsPerSample = nDepth;
    }
    
    /**
     * Overloads rather than overrides Object.equals, so collections comparing with equals(Object)
     * do not call it; a null argument throws NullPointerException.
     */
    public boolean equals(AV_Audio_Format audio){
        return audio.nEncodeType == this.nEncodeType && audio.nSamplesPerSecond == this.nSamplesPerSecond && audio.nBitsPerSample == this.nBitsPerSample;
    }

	@Override
	public String toString() {
		// Prints the sample rate under the label "bitrate" and the bit depth under "bit".
		return String.format("type:%d, bitrate:%d, bit:%d", nEncodeType,nSamplesPerSecond,nBitsPerSample);
	}
}
