package com.obvovan.standin;

import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.TemplateHeader;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the label printer (a device). It listens on 127.0.0.1, TCP 9100 for jobs and UDP
 * 161 for SNMP GETs, does each job (a printed job becomes job-N.png in its output folder: the tape
 * along x, its width down y, black dots), writes a line per job to printer.log there, and answers
 * its status, loaded tape, model, serial, node name and MAC from its own state.
 *
 * Run: LabelPrinter [--tape W24|none] [--tape-color WHITE] [--ink-color BLACK] [--error COVER_OPEN,...]
 * [--model NAME] [--mac xx:xx:xx:xx:xx:xx] [--serial S] [--out DIR] (tape and colour names of
 * LabelInfo.PT and LabelInfo.LabelColor, errors of LabelPrinter.Error; out default
 * target/standin/printer). In a test: new LabelPrinter(dir), loadTape/setErrors, start(), stop().
 *
 * The protocol (the same text heads stubs/shadow ShadowJNIWrapper.java, which speaks it):
 * Jobs go to TCP port 9100 (WifiConnection) as frames: a type byte (ASCII), the payload length as a
 * 4-byte int, the payload. Numbers are big-endian.
 *   'H' job header: media id (1 byte, LabelInfo.PT), head pins (2), first pin of the tape (2), tape
 *       width in dots (2)
 *   'L' one raster line across the head: pins / 8 bytes, pin 0 is the top bit of byte 0, 1 = black
 *   'C' end of a page, then 0 feed, 1 half cut, 2 full cut (1 byte). The page is the lines since the
 *       previous page, or when there are none, the selected template with its texts
 *   'K' select a stored template: key (2)
 *   'R' replace a text of that template: index (1, from 1; 0 = the next one), name length (1), name,
 *       text (UTF-8)
 *   'T' store a .blf file (TemplateHeader layout; DATA_TYPE 1: a template under INDEX whose body is
 *       UTF-8 lines "name=text", one text object each; 2: firmware, 3: media table, version in NAME)
 *   'D' delete stored templates: keys (2 each)
 *   'S' write a setting: PrinterSettingItem id (1), value (UTF-8)
 *   'Q' status request where the link reads back (Bluetooth, USB): the printer answers 32 bytes
 *   'E' end of job: the printer does it now and counts it done
 * The printer answers SNMP GETs (v2c, UDP port 161, DeviceFinder) at
 *   1.3.6.1.3.9100.1.0 status, 32 bytes: version 1, error bits (2), media id (0: none), tape colour,
 *       ink colour (LabelInfo.LabelColor ids), battery percent, jobs done (4), zeros
 *   1.3.6.1.3.9100.2.0, .3.0 firmware and media version
 *   1.3.6.1.3.9100.4.id setting id
 *   1.3.6.1.3.9100.5.0 number of stored templates, .5.n the n-th as "key,size,checksum,millis,name"
 *   and the ones Printer asks for: model 1.3.6.1.2.1.25.3.2.1.3.1, serial
 *   1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0, node name 1.3.6.1.4.1.1240.2.3.4.1.1.0 and MAC
 *   1.3.6.1.2.1.2.2.1.6.1 (text "xx:xx:xx:xx:xx:xx").
 * Error bits, lowest first: cover open, no tape, tape end, wrong tape, jam, overheat, busy, buffer
 * full, battery empty, high-voltage adapter.
 */
public class LabelPrinter {
    /** The errors the printer can be put in, in the order of the status bits. */
    public enum Error {
        COVER_OPEN, NO_TAPE, TAPE_END, WRONG_TAPE, JAM, OVERHEAT, BUSY, BUFFER_FULL, BATTERY_EMPTY, HIGH_VOLTAGE
    }

    public static final String DEFAULT_MODEL = PrinterInfo.Model.PT_E550W.name().replace('_', '-');
    private static final String OID = "1.3.6.1.3.9100.";
    private static final String OID_SETTING = OID + "4.";
    private static final String OID_TEMPLATE = OID + "5.";
    private static final int NODE_NAME = 0x1a;
    private static final int BLF_HEADER_SIZE = 0x30;
    private static final String[] CUTS = {"feed", "half cut", "full cut"};

    private File mOutDir;
    private String mModel = DEFAULT_MODEL;
    private String mMac = "02:00:00:00:91:00";
    private String mSerial = "LP0000001";
    private LabelInfo.PT mTape = LabelInfo.PT.W24;
    private LabelInfo.LabelColor mTapeColor = LabelInfo.LabelColor.WHITE;
    private LabelInfo.LabelColor mInkColor = LabelInfo.LabelColor.BLACK;
    private final EnumSet<Error> mErrors = EnumSet.noneOf(Error.class);
    private int mJobsDone;
    private String mFirmVersion = "1.00";
    private String mMediaVersion = "1.00";
    private final Map<Integer, String> mSettings = new HashMap<Integer, String>();
    private final TreeMap<Integer, Template> mTemplates = new TreeMap<Integer, Template>();
    private ServerSocket mServer;
    private Snmp mSnmp;

    /** A template stored in the printer. */
    private static class Template {
        int mSize;
        int mChecksum;
        long mStored;
        String mName;
        final List<String[]> mTexts = new ArrayList<String[]>();
    }

    /** What one connection has sent since its last 'E'. */
    private static class Job {
        byte[] mHeader;
        final List<byte[]> mLines = new ArrayList<byte[]>();
        final List<byte[]> mPrinted = new ArrayList<byte[]>();
        final List<String> mCuts = new ArrayList<String>();
        final List<String> mDone = new ArrayList<String>();
        int mTemplate = -1;
        final List<byte[]> mReplacements = new ArrayList<byte[]>();
        List<byte[]> mRendered;
    }

    public LabelPrinter(File outDir) {
        mOutDir = outDir;
        mSettings.put(NODE_NAME, "LABELPRINTER");
    }

    /**
     * Loads a tape (null: none) with its colours; a wrong tape error goes with the old one.
     */
    public synchronized void loadTape(LabelInfo.PT tape, LabelInfo.LabelColor tapeColor, LabelInfo.LabelColor inkColor) {
        mTape = tape;
        mTapeColor = tapeColor;
        mInkColor = inkColor;
        mErrors.remove(Error.WRONG_TAPE);
    }

    public synchronized void setErrors(Error... errors) {
        mErrors.clear();
        mErrors.addAll(Arrays.asList(errors));
    }

    /**
     * Starts listening; while another program holds the ports it waits for them, up to 2 minutes.
     */
    public void start() throws IOException {
        mOutDir.mkdirs();
        for (int wait = 0; ; wait++) {
            try {
                mServer = new ServerSocket();
                mServer.setReuseAddress(true);
                mServer.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 9100));
                mSnmp = new Snmp(new MessageDispatcherImpl(), new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/161")));
                break;
            } catch (IOException e) {
                mServer.close();
                if (wait == 120) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = mServer.accept();
                        Thread connection = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                        connection.setDaemon(true);
                        connection.start();
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        });
        accept.start();
        mSnmp.getMessageDispatcher().addMessageProcessingModel(new MPv2c());
        mSnmp.addCommandResponder(new CommandResponder() {
            @Override
            public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                answer(event);
            }
        });
        mSnmp.listen();
    }

    public void stop() throws IOException {
        mServer.close();
        mSnmp.close();
    }

    /**
     * Reads a connection's frames and does each job at its 'E'.
     */
    private void serve(Socket socket) {
        try (Socket link = socket;
                DataInputStream in = new DataInputStream(new BufferedInputStream(link.getInputStream()))) {
            Job job = new Job();
            for (int type = in.read(); type >= 0; type = in.read()) {
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (type == 'Q') {
                    link.getOutputStream().write(status());
                } else if (type == 'E') {
                    finish(job);
                    job = new Job();
                } else {
                    take(job, (char) type, payload);
                }
            }
        } catch (IOException e) {
            log("connection ended: " + e.getMessage());
        }
    }

    private synchronized void take(Job job, char type, byte[] payload) throws IOException {
        switch (type) {
            case 'H':
                job.mHeader = payload;
                break;
            case 'L':
                job.mLines.add(payload);
                break;
            case 'C':
                if (job.mLines.isEmpty() && job.mTemplate >= 0) {
                    if (job.mRendered == null) {
                        job.mRendered = render(job);
                    }
                    job.mLines.addAll(job.mRendered);
                }
                job.mPrinted.addAll(job.mLines);
                job.mLines.clear();
                job.mCuts.add(CUTS[payload[0]]);
                break;
            case 'K':
                job.mTemplate = number(payload, 0);
                break;
            case 'R':
                job.mReplacements.add(payload);
                break;
            case 'T':
                job.mDone.add(store(payload));
                break;
            case 'D':
                for (int i = 0; i + 1 < payload.length; i += 2) {
                    mTemplates.remove(number(payload, i));
                    job.mDone.add("template " + number(payload, i) + " deleted");
                }
                break;
            case 'S':
                mSettings.put(payload[0] & 0xff, new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8));
                job.mDone.add("setting " + (payload[0] & 0xff) + " set");
                break;
            default:
                throw new IOException("unknown frame " + type);
        }
    }

    /**
     * Stores a .blf file: a template under its key, or the version of a firmware or media table.
     */
    private String store(byte[] file) throws IOException {
        String name = TemplateHeader.NAME.getText(file).replace("\0", "").trim();
        int type = TemplateHeader.DATA_TYPE.getValue(file);
        if (type == 2) {
            mFirmVersion = name;
            return "firmware " + name;
        } else if (type == 3) {
            mMediaVersion = name;
            return "media table " + name;
        }
        Template template = new Template();
        template.mSize = file.length;
        template.mChecksum = TemplateHeader.CHECKSUM.getValue(file);
        template.mStored = System.currentTimeMillis();
        template.mName = name;
        String body = new String(file, BLF_HEADER_SIZE, file.length - BLF_HEADER_SIZE, StandardCharsets.UTF_8);
        for (String line : body.split("\n")) {
            if (line.contains("=")) {
                template.mTexts.add(line.split("=", 2));
            }
        }
        int key = TemplateHeader.INDEX.getValue(file);
        mTemplates.put(key, template);
        return "template " + key + " stored";
    }

    /**
     * Prints the job's pages if the printer is free of errors and holds the job's tape, and counts
     * the job done; else it keeps the error.
     */
    private synchronized void finish(Job job) throws IOException {
        int number = mJobsDone + 1;
        if (job.mHeader != null) {
            int media = job.mHeader[0] & 0xff;
            if (mTape != null && mTape.getId() != media) {
                mErrors.add(Error.WRONG_TAPE);
            }
            if (mTape == null || !mErrors.isEmpty()) {
                log("job " + number + " refused: " + (mTape == null ? "no tape " : "") + mErrors);
                return;
            }
            int first = number(job.mHeader, 3);
            int width = number(job.mHeader, 5);
            BufferedImage image = new BufferedImage(Math.max(1, job.mPrinted.size()), width, BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < job.mPrinted.size(); x++) {
                for (int y = 0; y < width; y++) {
                    boolean black = (job.mPrinted.get(x)[(first + y) / 8] & (0x80 >> ((first + y) % 8))) != 0;
                    image.setRGB(x, y, black ? 0xff000000 : 0xffffffff);
                }
            }
            File png = new File(mOutDir, "job-" + number + ".png");
            ImageIO.write(image, "png", png);
            job.mDone.add(mTape + " " + job.mCuts.size() + " pages, " + job.mPrinted.size() + " x " + width
                    + " dots, " + String.join(", ", job.mCuts) + ", " + png.getName());
        }
        mJobsDone = number;
        log("job " + number + ": " + String.join("; ", job.mDone));
    }

    /**
     * The selected template's texts, replaced as the job asks, in one line of type across the tape.
     */
    private List<byte[]> render(Job job) {
        Template template = mTemplates.get(job.mTemplate);
        List<String[]> texts = new ArrayList<String[]>();
        for (String[] text : template == null ? new ArrayList<String[]>() : template.mTexts) {
            texts.add(text.clone());
        }
        int next = 0;
        for (byte[] replacement : job.mReplacements) {
            int nameLength = replacement[1] & 0xff;
            String name = new String(replacement, 2, nameLength, StandardCharsets.UTF_8);
            String text = new String(replacement, 2 + nameLength, replacement.length - 2 - nameLength, StandardCharsets.UTF_8);
            int target = replacement[0] > 0 ? replacement[0] - 1 : nameLength == 0 ? next++ : -1;
            for (int i = 0; i < texts.size(); i++) {
                if (i == target || (target < 0 && texts.get(i)[0].equals(name))) {
                    texts.get(i)[1] = text;
                }
            }
        }
        StringBuilder line = new StringBuilder();
        for (String[] text : texts) {
            line.append(line.length() == 0 ? "" : "  ").append(text[1]);
        }
        job.mDone.add("template " + job.mTemplate + " \"" + line + "\"");
        int first = number(job.mHeader, 3);
        int width = number(job.mHeader, 5);
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(1, width * 2 / 3));
        BufferedImage measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        int length = measure.createGraphics().getFontMetrics(font).stringWidth(line.toString()) + width;
        BufferedImage image = new BufferedImage(length, width, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, length, width);
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.drawString(line.toString(), width / 2, width * 5 / 6);
        List<byte[]> lines = new ArrayList<byte[]>();
        for (int x = 0; x < length; x++) {
            byte[] pins = new byte[number(job.mHeader, 1) / 8];
            for (int y = 0; y < width; y++) {
                if ((image.getRGB(x, y) & 0xff) < 128) {
                    pins[(first + y) / 8] |= 0x80 >> ((first + y) % 8);
                }
            }
            lines.add(pins);
        }
        return lines;
    }

    private synchronized byte[] status() {
        int bits = 0;
        for (Error error : mErrors) {
            bits |= 1 << error.ordinal();
        }
        if (mTape == null) {
            bits |= 1 << Error.NO_TAPE.ordinal();
        }
        return new byte[] {1, (byte) (bits >> 8), (byte) bits, (byte) (mTape == null ? 0 : mTape.getId()),
                (byte) mTapeColor.getId(), (byte) mInkColor.getId(), 100, (byte) (mJobsDone >> 24),
                (byte) (mJobsDone >> 16), (byte) (mJobsDone >> 8), (byte) mJobsDone, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * The value at an OID, or null for none.
     */
    private synchronized Variable value(String oid) {
        if (oid.equals(OID + "1.0")) {
            return new OctetString(status());
        } else if (oid.equals(OID + "2.0")) {
            return new OctetString(mFirmVersion);
        } else if (oid.equals(OID + "3.0")) {
            return new OctetString(mMediaVersion);
        } else if (oid.startsWith(OID_SETTING) && mSettings.containsKey(Integer.parseInt(oid.substring(OID_SETTING.length())))) {
            return new OctetString(mSettings.get(Integer.parseInt(oid.substring(OID_SETTING.length()))));
        } else if (oid.equals(OID_TEMPLATE + "0")) {
            return new Integer32(mTemplates.size());
        } else if (oid.startsWith(OID_TEMPLATE)) {
            int n = Integer.parseInt(oid.substring(OID_TEMPLATE.length()));
            if (n > mTemplates.size()) {
                return null;
            }
            Map.Entry<Integer, Template> entry = new ArrayList<Map.Entry<Integer, Template>>(mTemplates.entrySet()).get(n - 1);
            Template t = entry.getValue();
            return new OctetString((entry.getKey() + "," + t.mSize + "," + t.mChecksum + "," + t.mStored + "," + t.mName)
                    .getBytes(StandardCharsets.UTF_8));
        } else if (oid.equals("1.3.6.1.2.1.25.3.2.1.3.1")) {
            return new OctetString(mModel);
        } else if (oid.equals("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0")) {
            return new OctetString(mSerial);
        } else if (oid.equals("1.3.6.1.4.1.1240.2.3.4.1.1.0")) {
            return new OctetString(mSettings.get(NODE_NAME));
        } else if (oid.equals("1.3.6.1.2.1.2.2.1.6.1")) {
            return new OctetString(mMac);
        }
        return null;
    }

    private <A extends Address> void answer(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        if (request == null || request.getType() != PDU.GET) {
            return;
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        for (VariableBinding binding : response.getVariableBindings()) {
            Variable value = value(binding.getOid().toDottedString());
            binding.setVariable(value == null ? Null.noSuchInstance : value);
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            log("SNMP answer failed: " + e.getMessage());
        }
        event.setProcessed(true);
    }

    private static int number(byte[] bytes, int at) {
        return ((bytes[at] & 0xff) << 8) | (bytes[at + 1] & 0xff);
    }

    private synchronized void log(String line) {
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(mOutDir, "printer.log"), true))) {
            out.println(line);
        } catch (IOException e) {
            System.err.println(line);
        }
    }

    public static void main(String[] args) throws IOException {
        LabelPrinter printer = new LabelPrinter(new File("target/standin/printer"));
        LabelInfo.PT tape = printer.mTape;
        LabelInfo.LabelColor tapeColor = printer.mTapeColor;
        LabelInfo.LabelColor inkColor = printer.mInkColor;
        List<Error> errors = new ArrayList<Error>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            if ("--tape".equals(args[i])) {
                tape = "none".equals(value) ? null : LabelInfo.PT.valueOf(value);
            } else if ("--tape-color".equals(args[i])) {
                tapeColor = LabelInfo.LabelColor.valueOf(value);
            } else if ("--ink-color".equals(args[i])) {
                inkColor = LabelInfo.LabelColor.valueOf(value);
            } else if ("--error".equals(args[i])) {
                for (String error : value.split(",")) {
                    errors.add(Error.valueOf(error));
                }
            } else if ("--model".equals(args[i])) {
                printer.mModel = value;
            } else if ("--mac".equals(args[i])) {
                printer.mMac = value;
            } else if ("--serial".equals(args[i])) {
                printer.mSerial = value;
            } else if ("--out".equals(args[i])) {
                printer.mOutDir = new File(value);
            }
        }
        printer.loadTape(tape, tapeColor, inkColor);
        printer.setErrors(errors.toArray(new Error[errors.size()]));
        printer.start();
        System.out.println("Label printer stand-in on 127.0.0.1 (TCP 9100, UDP 161), output in " + printer.mOutDir);
    }
}
