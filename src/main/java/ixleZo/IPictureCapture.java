/*
 * Callback that receives one captured picture as raw bytes.
 */
package ixleZo;

public interface IPictureCapture {
	public abstract void onPictureCapture(byte[] picture);
}
