// Stand-in for the PDF renderer library (native, not available): plain Java, reads the PDF file itself.
package com.adobe.mupdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An opened PDF file. Reads the page tree, each page's MediaBox and its link annotations (URI,
 * GoTo, GoToR) from the uncompressed objects of the file with plain text parsing, and draws a plain
 * page: white with a border and the page number.
 */
public class MuPdfDocument {
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern NUMBERS4 = Pattern.compile("\\[\\s*([-+\\d.]+)\\s+([-+\\d.]+)\\s+([-+\\d.]+)\\s+([-+\\d.]+)\\s*\\]");
    private static final float[] LETTER = {0, 0, 612, 792};

    private final Map<Integer, String> _objects = new TreeMap<>();
    private final List<Integer> _pageObjects = new ArrayList<>();
    private final List<float[]> _mediaBoxes = new ArrayList<>();

    public MuPdfDocument(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        String text = new String(bytes, "ISO-8859-1");
        if (!text.startsWith("%PDF")) {
            throw new IOException("Not a PDF file: " + path);
        }
        Matcher m = OBJECT.matcher(text);
        while (m.find()) {
            String body = m.group(2);
            // Each object is kept only up to the word "stream", so stream contents are never
            // decoded, and objects packed inside compressed object streams never match the
            // pattern; MuPDF decodes streams and reads objects from object streams.
            int stream = body.indexOf("stream");
            _objects.put(Integer.parseInt(m.group(1)), stream >= 0 ? body.substring(0, stream) : body);
        }
        Integer root = lastRef(text, "/Root");
        Integer pages = root == null ? null : ref(_objects.get(root), "/Pages");
        if (pages != null) {
            addPages(pages, LETTER, 0);
        }
        if (_pageObjects.isEmpty()) {
            // No usable page tree: take the page objects in file order.
            for (Map.Entry<Integer, String> entry : _objects.entrySet()) {
                if (entry.getValue().matches("(?s).*/Type\\s*/Page\\b(?!s).*")) {
                    _pageObjects.add(entry.getKey());
                    _mediaBoxes.add(mediaBox(entry.getValue(), LETTER));
                }
            }
        }
    }

    public int countPages() {
        return _pageObjects.size();
    }

    /**
     * The page's MediaBox size in points.
     */
    public PointF getPageSize(int page) {
        float[] box = _mediaBoxes.get(page);
        return new PointF(box[2] - box[0], box[3] - box[1]);
    }

    /**
     * The page's links, with rectangles in points from the page's top-left corner.
     */
    public LinkInfo[] getPageLinks(int page) {
        List<LinkInfo> links = new ArrayList<>();
        float[] box = _mediaBoxes.get(page);
        String pageDict = _objects.get(_pageObjects.get(page));
        String annots = arrayOrRef(pageDict, "/Annots");
        if (annots != null) {
            Matcher m = REF.matcher(annots);
            while (m.find()) {
                LinkInfo link = link(_objects.get(Integer.parseInt(m.group(1))), box);
                if (link != null) {
                    links.add(link);
                }
            }
        }
        return links.toArray(new LinkInfo[links.size()]);
    }

    /**
     * Draws the patch (patchX, patchY, patchW x patchH) of the page scaled to pageW x pageH into
     * the bitmap's top-left corner.
     */
    public void drawPage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        // This stub draws none of the page's content, only a white page with a grey border and
        // "Page N" centred; MuPDF renders the page's own text, images and graphics.
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, patchW, patchH);
        canvas.translate(-patchX, -patchY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, pageW, pageH, paint);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2, pageW / 200f));
        canvas.drawRect(0, 0, pageW, pageH, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(Math.max(12, pageW / 20f));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Page " + (page + 1), pageW / 2f, pageH / 2f, paint);
    }

    public void destroy() {
        _objects.clear();
    }

    private void addPages(int object, float[] inheritedBox, int depth) {
        String dict = _objects.get(object);
        if (dict == null || depth > 32) {
            return;
        }
        float[] box = mediaBox(dict, inheritedBox);
        String kids = arrayOrRef(dict, "/Kids");
        if (kids != null) {
            Matcher m = REF.matcher(kids);
            while (m.find()) {
                addPages(Integer.parseInt(m.group(1)), box, depth + 1);
            }
        } else {
            _pageObjects.add(object);
            _mediaBoxes.add(box);
        }
    }

    private float[] mediaBox(String dict, float[] inherited) {
        String array = arrayOrRef(dict, "/MediaBox");
        Matcher m = array == null ? null : NUMBERS4.matcher(array);
        if (m == null || !m.find()) {
            return inherited;
        }
        float x0 = Float.parseFloat(m.group(1)), y0 = Float.parseFloat(m.group(2));
        float x1 = Float.parseFloat(m.group(3)), y1 = Float.parseFloat(m.group(4));
        return new float[]{Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1)};
    }

    private LinkInfo link(String annot, float[] box) {
        if (annot == null || !annot.matches("(?s).*/Subtype\\s*/Link\\b.*")) {
            return null;
        }
        Matcher r = NUMBERS4.matcher(arrayOrRef(annot, "/Rect") == null ? "" : arrayOrRef(annot, "/Rect"));
        if (!r.find()) {
            return null;
        }
        float x0 = Float.parseFloat(r.group(1)), y0 = Float.parseFloat(r.group(2));
        float x1 = Float.parseFloat(r.group(3)), y1 = Float.parseFloat(r.group(4));
        float left = Math.min(x0, x1) - box[0], right = Math.max(x0, x1) - box[0];
        float top = box[3] - Math.max(y0, y1), bottom = box[3] - Math.min(y0, y1);

        String action = annot;
        Integer actionRef = ref(annot, "/A");
        if (actionRef != null && _objects.containsKey(actionRef)) {
            action = _objects.get(actionRef);
        }
        if (action.matches("(?s).*/S\\s*/URI\\b.*")) {
            String uri = string(action, "/URI");
            return uri == null ? null : new LinkInfoExternal(left, top, right, bottom, uri);
        } else if (action.matches("(?s).*/S\\s*/GoToR\\b.*")) {
            Matcher d = Pattern.compile("/D\\s*\\[\\s*(\\d+)").matcher(action);
            return new LinkInfoRemote(left, top, right, bottom, string(action, "/F"), d.find() ? Integer.parseInt(d.group(1)) : 0,
                    action.matches("(?s).*/NewWindow\\s+true.*"));
        }
        Matcher d = Pattern.compile("/(?:Dest|D)\\s*\\[\\s*(\\d+)\\s+\\d+\\s+R").matcher(action);
        if (d.find()) {
            int page = _pageObjects.indexOf(Integer.parseInt(d.group(1)));
            return page < 0 ? null : new LinkInfoInternal(left, top, right, bottom, page);
        }
        return null;
    }

    /**
     * The text of the array after the key, following an indirect reference to it.
     */
    private String arrayOrRef(String dict, String key) {
        Matcher m = Pattern.compile(Pattern.quote(key) + "\\s*(\\[[^\\]]*\\]|\\d+\\s+\\d+\\s+R)").matcher(dict);
        if (!m.find()) {
            return null;
        }
        String value = m.group(1);
        if (value.startsWith("[")) {
            return value;
        }
        Matcher r = REF.matcher(value);
        return r.find() ? _objects.get(Integer.parseInt(r.group(1))) : null;
    }

    private static Integer ref(String dict, String key) {
        if (dict == null) {
            return null;
        }
        Matcher m = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+)\\s+\\d+\\s+R").matcher(dict);
        return m.find() ? Integer.parseInt(m.group(1)) : null;
    }

    private static Integer lastRef(String text, String key) {
        Matcher m = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+)\\s+\\d+\\s+R").matcher(text);
        Integer result = null;
        while (m.find()) {
            result = Integer.parseInt(m.group(1));
        }
        return result;
    }

    /**
     * A literal string value, with its escapes undone.
     */
    private static String string(String dict, String key) {
        Matcher m = Pattern.compile(Pattern.quote(key) + "\\s*\\(((?:\\\\.|[^\\\\)])*)\\)", Pattern.DOTALL).matcher(dict);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }
}
