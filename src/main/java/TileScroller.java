/*
 * Draws a horizontally scrolling tile background for a band of map rows. The map and tile sheet
 * are loaded from resources, or shared with a source scroller. Nine 24-pixel-wide column images
 * act as a ring. renderInitial fills them from map columns 0 to 8. Each time scroll crosses a tile
 * boundary, it redraws the column that scrolled out with the next map column. paint draws the ring
 * starting at the frame under scrollX, shifted left by the part of a tile already scrolled.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileScroller {
    int columns;
    private int rows;
    private int rowOffset;
    int tileWidth;
    int tileHeight;
    private int viewWidth = 192;
    private int viewHeight;
    private int scrollX;
    private Image[] frames;
    private Image tileImage;
    /**
     * Next map column to draw into the ring, wrapping to 0 at mapWidth.
     */
    private int columnIndex;
    private int pendingOffset;
    /**
     * Row-major map of width rowStride. Each byte is a tile-sheet index plus one.
     */
    byte[] levelData;
    byte[] columnFlags;
    int rowStride;
    int mapWidth;
    private int mapHeight;

    public TileScroller(int id, int rows, int rowOffset, int tileSet, int flags, int extra, TileScroller source, Image[] frames) {
        int tileNo;
        this.viewHeight = rows * 24;
        this.frames = frames;
        this.columns = 9;
        this.rows = rows;
        this.rowOffset = rowOffset;
        this.tileWidth = 24;
        this.tileHeight = 24;
        if (source == null) {
            try {
                tileNo = tileSet;
                // Tile set 9 uses sheet 6 but still loads level file 9.
                if (tileSet == 9) {
                    tileNo = 6;
                }
                this.tileImage = Image.createImage("/gfx/tile_0" + tileNo + ".png");
            } catch (IOException e) {
                System.out.println("Scroll Exception: File not found /gfx/tile_0" + tileSet + ".png");
            }
        } else {
            this.tileImage = source.tileImage;
        }
        if (source == null) {
            loadLevel("/level/level_0" + tileSet + ".lyr");
        } else {
            this.levelData = source.levelData;
            this.mapWidth = source.mapWidth;
            this.mapHeight = source.mapHeight;
            this.rowStride = source.rowStride;
            this.columnFlags = source.columnFlags;
        }
        renderInitial();
    }

    private void drawTile(Graphics graphics, int x, int tileRow, int tileIndex) {
        int y = tileRow * tileHeight;
        graphics.setClip(x, y, tileWidth, tileHeight);
        // The tile sheet is 8 tiles wide. It is shifted so the wanted tile lands in the clipped
        // cell. For example, tile 10 is at sheet column 2, row 1, so it is drawn at x - 48, y -
        // 24.
        int sx = x - ((tileIndex % 8) * tileWidth);
        int sy = y - ((tileIndex / 8) * tileHeight);
        graphics.drawImage(this.tileImage, sx, sy, 0);
    }

    private void renderInitial() {
        int column = 0;
        while (column < this.columns) {
            Graphics graphics = this.frames[column].getGraphics();
            for (int row = 0; row < this.rows; row++) {
                // Map rows are read from rowOffset down, so this scroller shows rows rowOffset to
                // rowOffset + rows - 1.
                drawTile(graphics, 0, row, this.levelData[column + ((row + this.rowOffset) * this.rowStride)] - 1);
            }
            column++;
        }
        this.columnIndex = this.columns;
    }

    public final void scroll(int distance) {
        int oldCell = scrollX / tileWidth;
        int newCell = (scrollX + distance) / tileWidth;
        if (oldCell != newCell) {
            // The frame under the old cell has just scrolled out of view, so it is refilled with
            // map column columnIndex. For example, scrollX 20 plus 6 moves from cell 0 to cell 1
            // and redraws frame 0. Only one column is redrawn per call, so each call should cross
            // at most one 24-pixel boundary.
            int frame = oldCell;
            int column = columnIndex++;
            Graphics graphics = frames[frame].getGraphics();
            for (int row = 0; row < rows; row++) {
                drawTile(graphics, 0, row,
                        levelData[column + ((row + rowOffset) * rowStride)] - 1);
            }
            if (columnIndex >= mapWidth) {
                columnIndex = 0;
            }
        }
        scrollX += distance;
        // Keeps scrollX below 216 (9 × 24), so the frame index from oldCell stays within 0 to 8.
        if (scrollX >= columns * tileWidth) {
            scrollX %= columns * tileWidth;
        }
    }

    public final void addOffset(int delta) {
        pendingOffset += delta;
    }

    public final void paint(Graphics graphics, int x, int y) {
        graphics.setClip(0, y, viewWidth, viewHeight);
        int offset = -scrollX;
        // For example, scrollX 30 gives shift -6 and starts at frame 1. Frames 1 to 8 and then 0
        // are drawn from x - 6, in steps of 24. The clip is 192 pixels wide, eight tiles, so the
        // ninth frame covers the gap left by the shift.
        int shift = offset % tileWidth;
        int frameIdx = (scrollX / tileWidth) % columns;
        for (int column = 0; column < columns; column++) {
            graphics.drawImage(frames[frameIdx], x + shift, y, 0);
            frameIdx = (frameIdx + 1) % columns;
            x += tileWidth;
        }
    }

    /**
     * Maps a signed byte to 0..255, so -1 becomes 255.
     */
    private static int toUnsigned(byte value) {
        int result = value;
        if (value < 0) {
            result += 256;
        }
        return result;
    }

    private void loadLevel(String path) {
        columnIndex = columns;
        scrollX = 0;
        pendingOffset = 0;
        levelData = null;
        columnFlags = null;
        // Old arrays are released and collected before the new ones are allocated.
        System.gc();
        byte[] header = new byte[8];
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            stream.readFully(header, 0, 4);
            // The file starts with a big-endian width and height (two bytes each), followed by
            // width × height tile bytes. For example, width bytes 0x01 and 0x2C give 300.
            mapWidth = toUnsigned(header[1]) + (toUnsigned(header[0]) << 8);
            mapHeight = toUnsigned(header[3]) + (toUnsigned(header[2]) << 8);
            rowStride = mapWidth;
            levelData = new byte[mapWidth * mapHeight];
            columnFlags = new byte[mapWidth];
            stream.readFully(levelData, 0, mapWidth * mapHeight);
            stream.readFully(header, 0, 2);
            int entries = toUnsigned(header[1]) + (toUnsigned(header[0]) << 8);
            for (int col = 0; col < mapWidth; col++) {
                columnFlags[col] = 0;
            }
            // Each 3-byte entry names a column in byte 0 and a value in byte 2 minus 80. The first
            // value for a column fills the low bits, and a later one is added shifted left by 4. A
            // first value of 0 leaves the column looking empty, so the next entry is treated as
            // first again.
            for (int entry = 0; entry < entries; entry++) {
                stream.readFully(header, 0, 3);
                if (columnFlags[toUnsigned(header[0])] == 0) {
                    columnFlags[toUnsigned(header[0])] = (byte) (header[2] - 80);
                } else {
                    columnFlags[toUnsigned(header[0])] += (header[2] - 80) << 4;
                }
            }
        } catch (Exception e) {
            // Load errors are only printed, so the arrays may be partly filled or null.
            System.out.println("ERROR: chargement Level Exception: " + e);
        }
        try {
            stream.close();
        } catch (Exception e) {
        }
        System.gc();
    }
}
