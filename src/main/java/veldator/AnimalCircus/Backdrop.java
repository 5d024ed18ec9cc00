/*
 * Loads and draws a tiled background from a binary resource. load reads four size bytes, then a
 * byte whose high nibble names the tile sheet, then tile bytes for each layer in row-major order.
 * draw paints a window of tiles starting at a tile coordinate and wraps pixel positions with
 * Game.wrapWidth and Game.wrapHeight. The nested Layer cuts numbered tiles out of one sheet image.
 * load must succeed before draw, which dereferences the layers it creates; a read failure is
 * printed and leaves the fields partly filled.
 */
package veldator.AnimalCircus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.veldator.j2me.util.ResourceManager;

public final class Backdrop {


    /**
     * Wraps one tile sheet whose tiles are numbered from 1, left to right and then top to bottom.
     */
    private static final class Layer {
        /**
         * Number of tile columns in the sheet, derived from the image width divided by the tile
         * width.
         */
        private int imageCols = 0;
        private Image image = null;
        // 加载
        public final void loadImage(String fn, int w, int h) {
            this.image = 
                ResourceManager.getInstance().getImage(fn);
            // 列数
            this.imageCols = this.image.getWidth() / w;
            this.image.getHeight();
        }

        // 绘制背景
        public final void drawFrame(Graphics g,
                int x, int y, int w, int h, byte frame) {
            // 透明
            if (frame <= TILE_TRANSPARENT) {
                return;
            }
            // The clip limits drawing to a single tile cell, while the whole sheet is drawn
            // shifted so that the wanted tile lands in that cell. Example: with 4 columns, frame 6
            // is index 5, column 1 and row 1, so the sheet is drawn at (x - w, y - h).
            g.setClip(x, y, w, h);
            g.drawImage(this.image, x - ((frame - 1)
                    % this.imageCols) * w, y - ((frame - 1)
                    / this.imageCols) * h, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Tile numbers at or below this value draw nothing.
     */
    private static final byte TILE_TRANSPARENT = 0;

    private static final byte LAYERS_TOTAL = 2;

    /**
     * Map width in tiles; together with tilesHigh it fixes the size of every layer array.
     */
    public byte tilesWide = 0;

    public byte tilesHigh = 0;

    public byte tileWidth = 0;

    public byte tileHeight = 0;

    /**
     * Tile numbers per layer, indexed row * tilesWide + column; draw reads these.
     */
    private byte[][] layerA = new byte[LAYERS_TOTAL][];

    private byte[][] layerB = new byte[LAYERS_TOTAL][];

    private Layer[] layers = new Layer[LAYERS_TOTAL];

    /**
     * The reads must follow the resource layout exactly: size bytes, sheet byte, two layerA
     * blocks, then two layerB blocks.
     */
    public final void load(String fn) {
        try {
            
            ByteArrayInputStream bain = new ByteArrayInputStream(
                    ResourceManager.getInstance().getData(fn));
            DataInputStream in = new DataInputStream(bain);
            
            this.tilesWide = in.readByte();
            this.tilesHigh = in.readByte();
            this.tileWidth = in.readByte();
            this.tileHeight = in.readByte();
            
            byte val = in.readByte();
            // The high nibble, 0 to 15, becomes the decimal file name that ".png" is appended to
            // below.
            String imgFn = Integer.toString((val >>> 4) & 0xf);
            Integer.toString(val & 0xf);
            
            for (byte i = 0; i < LAYERS_TOTAL; ++i) {
                this.layerA[i] = new byte[this.tilesWide * this.tilesHigh];
                for (int n = 0; n < this.tilesHigh * this.tilesWide; ++n) {
                    this.layerA[i][n] = in.readByte();
                }
            }
            
            for (byte i = 0; i < LAYERS_TOTAL; ++i) {
                this.layerB[i] = new byte[this.tilesWide * this.tilesHigh];
                for (int n = 0; n < this.tilesHigh * this.tilesWide; ++n) {
                    this.layerB[i][n] = in.readByte();
                }
            }
            
            in.close();
            
            // Both layers load the same sheet, so they differ only in the tile numbers they draw.
            this.layers[0] = new Layer();
            this.layers[0].loadImage(
                    new StringBuffer().append(imgFn).append(".png").toString(),
                    this.tileWidth, this.tileHeight);
            
            this.layers[1] = new Layer();
            this.layers[1].loadImage(
                    new StringBuffer().append(imgFn).append(".png").toString(),
                    this.tileWidth, this.tileHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * x and y are in tiles, not pixels, and columns and rows give how many tiles to paint.
     */
    public final void draw(Graphics g,
            int x, int y, int columns, int rows) {
        int tx = 0;
        int ty = 0;
        int nx = 0;
        int ny = 0;

        for (ty = 0; ty < rows; ++ty) {
            for (tx = 0; tx < columns; ++tx) {
                nx = (x * this.tileWidth) + (tx * this.tileWidth);
                ny = (y * this.tileHeight) + (ty * this.tileHeight);

                // Adding the wrap size before taking the remainder keeps positions down to
                // -wrapWidth non-negative; for example -8 with a wrap of 256 becomes 248.
                nx = (nx + Game.wrapWidth) % (Game.wrapWidth);
                ny = (ny + Game.wrapHeight) % (Game.wrapHeight);

                // Cells whose row-major index falls outside the map are skipped rather than read
                // out of range.
                if (((((y + ty) * this.tilesWide) + x + tx)
                        < (this.tilesWide * this.tilesHigh))
                        && ((((y + ty) * this.tilesWide) + x + tx) >= 0)) {
                    // The mask clears the top bit, so tile numbers stay between 0 and 127.
                    this.layers[0].drawFrame(g, nx, ny, this.tileWidth, this.tileHeight,
                            (byte) (this.layerA[0][((y + ty)
                            * this.tilesWide) + x + tx] & 0x7f));
                    this.layers[1].drawFrame(g, nx, ny, this.tileWidth, this.tileHeight,
                            (byte) (this.layerA[1][((y + ty)
                            * this.tilesWide) + x + tx] & 0x7f));
                }
            }
        }
    }

}
