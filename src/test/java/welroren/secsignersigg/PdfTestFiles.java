package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.DeflaterOutputStream;

/** Writes small PDF files (or incremental updates) for the PDF tests. */
final class PdfTestFiles
{
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Map<Integer, long[]> entries = new TreeMap<>(); // number -> type, field 2, field 3

    PdfTestFiles(byte[] start)
    {
        out.writeBytes(start);
    }

    PdfTestFiles()
    {
        this(ascii("%PDF-1.7\n"));
    }

    static byte[] ascii(String s)
    {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] flate(byte[] data) throws Exception
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(b)) {
            d.write(data);
        }
        return b.toByteArray();
    }

    /** A stream object body: the dictionary entries plus /Length, then the data */
    static byte[] stream(String dict, byte[] data)
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(ascii("<<" + dict + " /Length " + data.length + ">>\nstream\n"));
        b.writeBytes(data);
        b.writeBytes(ascii("\nendstream"));
        return b.toByteArray();
    }

    PdfTestFiles obj(int n, String body)
    {
        return obj(n, ascii(body));
    }

    PdfTestFiles obj(int n, byte[] body)
    {
        entries.put(n, new long[] { 1, out.size(), 0 });
        out.writeBytes(ascii(n + " 0 obj\n"));
        out.writeBytes(body);
        out.writeBytes(ascii("\nendobj\n"));
        return this;
    }

    /** An object stream holding the given objects */
    PdfTestFiles objStm(int n, Map<Integer, String> objects) throws Exception
    {
        StringBuilder head = new StringBuilder(), body = new StringBuilder();
        int index = 0;
        for (Map.Entry<Integer, String> e : objects.entrySet()) {
            head.append(e.getKey()).append(' ').append(body.length()).append(' ');
            body.append(e.getValue()).append('\n');
            entries.put(e.getKey(), new long[] { 2, n, index++ });
        }
        obj(n, stream("/Type/ObjStm/N " + objects.size() + "/First " + head.length() + "/Filter/FlateDecode",
                flate(ascii(head + body.toString()))));
        return this;
    }

    /** Ends with a classic xref table; trailer holds the entries besides /Size */
    byte[] finish(String trailer)
    {
        long xref = out.size();
        StringBuilder s = new StringBuilder("xref\n0 1\n0000000000 65535 f\r\n");
        for (Map.Entry<Integer, long[]> e : entries.entrySet())
            s.append(e.getKey()).append(" 1\n").append(String.format("%010d 00000 n\r\n", e.getValue()[1]));
        s.append("trailer\n<<").append(trailer).append(" /Size ").append(maxNumber() + 1).append(">>\n");
        return end(s, xref);
    }

    /** Ends with a cross-reference stream (Flate, PNG Up predictor) as object n */
    byte[] finishStream(int n, String trailer) throws Exception
    {
        entries.put(n, new long[] { 1, out.size(), 0 });
        int[] widths = { 1, 4, 2 };
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        byte[] previous = new byte[7];
        StringBuilder index = new StringBuilder();
        for (Map.Entry<Integer, long[]> e : entries.entrySet()) {
            index.append(e.getKey()).append(" 1 ");
            byte[] row = new byte[7];
            for (int f = 0, at = 0; f < 3; at += widths[f++])
                for (int i = 0; i < widths[f]; i++)
                    row[at + i] = (byte) (e.getValue()[f] >> (8 * (widths[f] - 1 - i)));
            rows.write(2);
            for (int i = 0; i < 7; i++)
                rows.write(row[i] - previous[i]);
            previous = row;
        }
        long xref = out.size();
        obj(n, stream("/Type/XRef/W[1 4 2]/Index[" + index + "]/Size " + (maxNumber() + 1) + trailer
                + "/Filter/FlateDecode/DecodeParms<</Predictor 12/Columns 7>>", flate(rows.toByteArray())));
        return end(new StringBuilder(), xref);
    }

    private int maxNumber()
    {
        return ((TreeMap<Integer, long[]>) entries).lastKey();
    }

    private byte[] end(StringBuilder s, long xref)
    {
        s.append("startxref\n").append(xref).append("\n%%EOF\n");
        out.writeBytes(ascii(s.toString()));
        return out.toByteArray();
    }

    /** The startxref offset of a finished file, for /Prev */
    static long startXref(byte[] pdf)
    {
        String s = new String(pdf, StandardCharsets.ISO_8859_1);
        return Long.parseLong(s.substring(s.lastIndexOf("startxref") + 9).trim().split("\\s+")[0]);
    }
}
