/*
 * Converts a three-plane YUV 4:2:0 ImageProxy frame into an ARGB_8888 Bitmap. toBitmap copies each
 * plane into a byte array; fillRgbPixels walks the frame row by row, sharing one U/V pair per 2x2
 * block; and yuvToRgb turns each sample triple into an opaque pixel.
 */
package ui.helpers;

import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

public abstract class YuvToBitmap {
  public static Bitmap toBitmap(ImageProxy imageProxy) {
    int width = imageProxy.getWidth();
    int height = imageProxy.getHeight();
    ImageProxy.PlaneProxy[] planes = imageProxy.getPlanes();
    ByteBuffer bufferY = planes[0].getBuffer();
    byte[] bytesY = new byte[bufferY.capacity()];
    bufferY.get(bytesY);
    ByteBuffer bufferU = planes[1].getBuffer();
    byte[] bytesU = new byte[bufferU.capacity()];
    bufferU.get(bytesU);
    ByteBuffer bufferV = planes[2].getBuffer();
    byte[] bytesV = new byte[bufferV.capacity()];
    bufferV.get(bytesV);
    int[] data = new int[width * height];
    fillRgbPixels(bytesY, bytesU, bytesV, width, height, planes[0].getRowStride(), planes[1].getRowStride(), planes[1].getPixelStride(), data);
    Bitmap bitmapNew = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmapNew.setPixels(data, 0, width, 0, 0, width, height);
    return bitmapNew;
  }
  private static int yuvToRgb(int y, int u, int v) {
    y -= 16; u -= 128; v -= 128;
    if (y < 0) {
      y = 0;
    }
    // Fixed point scaled by 1024: the clamp limit 262143 is 256*1024-1, and the shifts move bits
    // 10-17 of each channel into its byte. For example, y=235 and u=v=128 give 1192*219=261048 per
    // channel, which is 254 after >>10, so the pixel is 0xFFFEFEFE.
    int r = 1192 * y + 1634 * v;
    int g = 1192 * y - 833 * v - 400 * u;
    int b = 1192 * y + 2066 * u;

    r = r > 262143 ? 262143 : (r < 0 ? 0 : r);
    g = g > 262143 ? 262143 : (g < 0 ? 0 : g);
    b = b > 262143 ? 262143 : (b < 0 ? 0 : b);

    return 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
  }

  public static void fillRgbPixels(byte[] yuv420sp_y, byte[] yuv420sp_u, byte[] yuv420sp_v, int width, int height, int row_stride, int yuv_pixel_stride_y, int yuv_pixel_stride, int[] rgb) {
    int pixelOffset = 0, yp, uv_p;
    for (int j = 0; j < height; j++) {
      yp = j * row_stride;
      uv_p = (j >> 1) * yuv_pixel_stride_y;
      for (int i = 0; i < width; i++, pixelOffset++) {
        int y, u, v;
        // One U/V sample serves two columns and two rows; Y is read at row_stride*j+i, which takes
        // one byte per luma pixel.
        int uv_o = yuv_pixel_stride * (i >> 1) + uv_p;
        y = yuv420sp_y[yp + i] & 0xff;
        u = yuv420sp_u[uv_o] & 0xff;
        v = yuv420sp_v[uv_o] & 0xff;
        rgb[pixelOffset] = yuvToRgb(y, u, v);
      }
    }
  }
}
