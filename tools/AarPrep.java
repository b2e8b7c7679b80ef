/*
 * Prepares Android library archives for a plain javac build before compilation. main reads the AAR
 * lists and stops early when a SHA-256 stamp of the inputs matches the last run. Otherwise it
 * explodes each AAR once, rewriting its res in place, copies classes into the output folders, and
 * runs a single aapt package over all res dirs. writeLibraryRs then maps each library's own R.txt
 * names onto the ids in aapt's merged R.txt. All methods share the static paths set at the start
 * of main, publicFramework (filled by loadPublicFramework before any sanitize call) and the notes
 * log.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec plugin) before javac: makes the Android libraries (AARs) usable
 * by a plain Maven build with Debian's aapt (aapt v1).
 * <ul>
 * <li>unpacks every AAR listed in target/aar/main.txt, copies its classes into target/classes;</li>
 * <li>rewrites the constructs of the AARs' res/ that aapt v1 cannot read (aapt2-only syntax,
 *     framework attributes newer than the framework-res.apk given);</li>
 * <li>runs one aapt package over the app's res and the libraries' res: target/aapt/resources.ap_
 *     (read by Robolectric) and the app's R.java;</li>
 * <li>writes an R class for every library package, with the final ids.</li>
 * </ul>
 * Arguments: project base directory, framework-res.apk.
 */
public class AarPrep {
    /**
     * Set at the top of main; every other method resolves its paths against these, so none of them
     * works before main has set them.
     */
    static Path base, target, exploded;
    /**
     * Keys of the form "type/name", e.g. "attr/textColor", for framework resources flagged public.
     * While the set is empty, isPublic is false for everything and sanitize would drop every
     * android: attribute.
     */
    static Set<String> publicFramework = new HashSet<>();
    /**
     * One line per rewrite made by sanitize. The lines are appended to sanitize-notes.txt, so that
     * file keeps growing across runs that do work.
     */
    static final List<String> notes = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        String frameworkApk = args[1];
        target = base.resolve("target");
        exploded = target.resolve("aar/exploded");
        List<Path> aars = new ArrayList<>();
        // The list holds paths joined by the platform path separator, e.g. ':' on Unix. Blank
        // pieces, such as the one an empty file gives, are skipped. read throws if the file is
        // absent.
        for (String p : read(target.resolve("aar/main.txt")).trim().split(File.pathSeparator)) {
            if (!p.isBlank()) aars.add(Paths.get(p.trim()));
        }
        // test-only AARs (androidx.test): their classes only, for the test class path
        List<Path> testAars = new ArrayList<>();
        for (String p : read(target.resolve("aar/test.txt")).trim().split(File.pathSeparator)) {
            if (!p.isBlank()) testAars.add(Paths.get(p.trim()));
        }
        // Test AARs leave the main list, so their res is never packaged and their classes go only
        // to test-classes.
        aars.removeAll(testAars);
        List<Path> all = new ArrayList<>(aars);
        all.addAll(testAars);
        // The stamp alone is not enough. resources.ap_ must also exist, so deleting target/aapt
        // forces a full rerun even when the inputs are unchanged.
        String stamp = stamp(all);
        Path stampFile = target.resolve("aar/stamp");
        if (Files.exists(stampFile) && read(stampFile).equals(stamp)
                && Files.exists(target.resolve("aapt/resources.ap_"))) {
            System.out.println("[aar-prep] up to date");
            return;
        }
        // This must run before the sanitize calls below, which rely on isPublic.
        loadPublicFramework(frameworkApk);
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libraryRtxt = new LinkedHashMap<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = exploded.resolve(name);
            // .done is written only after unzip and sanitize finish. An interrupted extraction is
            // therefore wiped and redone, while a finished one is reused as is, even when the
            // stamp has changed.
            if (!Files.exists(dir.resolve(".done"))) {
                deleteTree(dir);
                unzip(aar, dir);
                Path res = dir.resolve("res");
                if (Files.isDirectory(res)) sanitize(res, name);
                Files.writeString(dir.resolve(".done"), "");
            }
            // Extracted again on every run with REPLACE_EXISTING. An entry in a later AAR
            // overwrites a same-named one from an earlier AAR.
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classes);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) {
                        unzip(jar, classes);
                    }
                }
            }
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // When two AARs declare the same package, the first one in the list supplies its
            // R.txt.
            if (pkg != null && Files.exists(dir.resolve("R.txt"))) libraryRtxt.putIfAbsent(pkg, dir.resolve("R.txt"));
        }
        Path testClasses = target.resolve("test-classes");
        // Test AARs get no .done marker and no sanitizing; they are unzipped on every run, and
        // only their classes are used.
        for (Path aar : testAars) {
            Path dir = exploded.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            unzip(aar, dir);
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), testClasses);
        }
        // Deletes only the entry named exactly META-INF at the top of each folder, i.e. the
        // manifests and signature files copied out of the jars.
        deleteFileStartingWith(classes, "META-INF");
        deleteFileStartingWith(testClasses, "META-INF");

        Path gen = target.resolve("generated-sources/aapt");
        // The folder is cleared so that R classes of libraries that are no longer listed do not
        // stay behind.
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(target.resolve("aapt"));
        // -m creates package folders under -J, and --auto-add-overlay lets the later -S folders
        // add resources that the first one lacks. -I gives aapt the framework so that android:
        // references resolve.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkApk,
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        // --output-text-symbols makes aapt write R.txt into target/aar, which is the file
        // writeLibraryRs reads.
        cmd.addAll(List.of("-J", gen.toString(), "-F", target.resolve("aapt/resources.ap_").toString(),
                "--output-text-symbols", target.resolve("aar").toString()));
        // All aapt output goes to aapt.log, and it is echoed to stderr only when the exit code is
        // not zero.
        Process pr = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(target.resolve("aar/aapt.log").toFile()).start();
        if (pr.waitFor() != 0) {
            System.err.println(read(target.resolve("aar/aapt.log")));
            throw new IllegalStateException("aapt failed, see target/aar/aapt.log");
        }
        // This needs the R.txt that the aapt run above has just written, so it must come after it.
        writeLibraryRs(libraryRtxt, gen);
        Files.write(target.resolve("aar/sanitize-notes.txt"), notes, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
        // The stamp is written last. A failure at any earlier step leaves the old stamp in place,
        // so the next build does the work again.
        Files.writeString(stampFile, stamp);
        System.out.println("[aar-prep] " + aars.size() + " AARs, " + libraryRtxt.size() + " library R classes");
    }

    /** Inputs of this step: the AAR list, the app's res, manifest, assets and this file. */
    static String stamp(List<Path> aars) throws Exception {
        // Only the AAR path strings go into the digest, not the archives' bytes. The app's inputs
        // go in by both file name and content.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (Path a : aars) md.update(a.toString().getBytes(StandardCharsets.UTF_8));
        for (String d : List.of("src/main/res", "src/main/assets", "src/main/AndroidManifest.xml", "tools/AarPrep.java")) {
            Path p = base.resolve(d);
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                // Sorting makes the digest independent of the order in which the file system lists
                // files. Walking a single file, like the manifest, yields just that file.
                for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    md.update(f.toString().getBytes(StandardCharsets.UTF_8));
                    md.update(Files.readAllBytes(f));
                }
            }
        }
        return HexFormat.of().formatHex(md.digest());
    }

    static void loadPublicFramework(String apk) throws Exception {
        // aapt prints lines such as "spec resource 0x... android:attr/name: flags=0x...". Bit
        // 0x40000000 of the flags is the public-spec flag of the resource table, so only those
        // entries are kept. The output is read to the end before waitFor, so a full pipe cannot
        // stall aapt.
        Process p = new ProcessBuilder("aapt", "d", "resources", apk).redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("spec resource 0x\\w+ android:(\\w+)/(\\S+): flags=0x(\\w+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = spec.matcher(line);
                if (m.find() && (Long.parseLong(m.group(3), 16) & 0x40000000L) != 0) {
                    publicFramework.add(m.group(1) + "/" + m.group(2));
                }
            }
        }
        if (p.waitFor() != 0) throw new IllegalStateException("aapt d resources failed for " + apk);
    }

    static boolean isPublic(String type, String name) {
        return publicFramework.contains(type + "/" + name);
    }

    // ---- sanitizer: AAR res as aapt2 reads it -> as aapt v1 reads it ----

    static final Pattern NEW_QUALIFIER = Pattern.compile(".*-v(3\\d)(-.*)?$");
    /**
     * Captures a macro's name and its body; an aapt2-only construct. DOTALL and the lazy body let
     * a macro span lines without swallowing the next one.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    /**
     * Matches one android:name="value" attribute together with its leading whitespace, so removing
     * a match leaves no stray spaces.
     */
    static final Pattern ANDROID_ATTR_USE = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");
    static final Pattern FRAMEWORK_REF = Pattern.compile("[@?]android:(?:attr/)?(\\w+)/?(\\w+)?");

    static void sanitize(Path res, String lib) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.filter(Files::isDirectory).collect(Collectors.toList());
        }
        for (Path d : dirs) {
            // Folders whose qualifiers include -v30 to -v39, e.g. values-v31 or
            // drawable-v30-night, are deleted whole. values-v3 and values-v300 do not match.
            if (NEW_QUALIFIER.matcher(d.getFileName().toString()).matches()) {
                deleteTree(d);
                notes.add(lib + ": dropped " + d.getFileName());
            }
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        // Macros are gathered from all of the library's files before any rewriting, because a file
        // may use a macro that another file defines.
        Map<String, String> macros = new HashMap<>();
        for (Path f : files) {
            Matcher m = MACRO.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            String text = read(f), orig = text;
            text = MACRO.matcher(text).replaceAll("");
            // Each pass replaces references that end at a quote or at a tag start. Up to five
            // passes resolve chains, e.g. "@macro/a" → "@macro/b" → "8dp"; deeper chains keep
            // their @macro/ text.
            for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
                for (Map.Entry<String, String> e : macros.entrySet()) {
                    text = text.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                            .replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
                }
            }
            if (dir.startsWith("values")) {
                // For example, <id name="x"/> becomes <item type="id" name="x"/>. A percentage
                // dimen such as <dimen name="w">50%</dimen> becomes an item with
                // format="fraction".
                text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>",
                                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                // Styleables are reduced first; the item pass below then works on the rewritten
                // text.
                text = sanitizeStyleables(text, lib);
                text = dropNonPublicItems(text, lib, f);
            } else {
                if (text.contains("<aapt:attr")) {
                    // The whole file is replaced by an empty root of the matching kind, so the
                    // resource name still exists but loses its content.
                    text = placeholder(dir);
                    notes.add(lib + ": inline aapt:attr resource replaced by a plain one: " + dir + "/" + f.getFileName());
                }
                // "@id/" becomes "@+id/", so an id that a layout only refers to is created instead
                // of failing to resolve.
                text = text.replaceAll("\"@id/", "\"@+id/");
                Matcher m = ANDROID_ATTR_USE.matcher(text);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    // An attribute is kept only when it is a public framework attr and every
                    // android: reference in its value is public too. quoteReplacement keeps $ and
                    // \ in values literal.
                    boolean keep = isPublic("attr", m.group(1)) && refsPublic(m.group());
                    if (!keep) notes.add(lib + ": dropped attribute" + m.group() + " in " + dir + "/" + f.getFileName());
                    m.appendReplacement(sb, keep ? Matcher.quoteReplacement(m.group()) : "");
                }
                m.appendTail(sb);
                text = sb.toString();
            }
            // Only changed files are written, so untouched files keep their timestamps.
            if (!text.equals(orig)) Files.writeString(f, text);
        }
    }

    /**
     * anim gives an empty <set>, color gives an empty <selector>, and every other folder, e.g.
     * drawable, gives an empty <shape>.
     */
    static String placeholder(String dir) {
        String ns = "xmlns:android=\"http://schemas.android.com/apk/res/android\"";
        if (dir.startsWith("anim")) return "<set " + ns + "/>\n";
        if (dir.startsWith("color")) return "<selector " + ns + "/>\n";
        return "<shape " + ns + "/>\n";
    }

    /** Every @android:/?android: reference in the text names a public framework resource. */
    static boolean refsPublic(String text) {
        // A reference without a type counts as an attr: "?android:colorAccent" → attr/colorAccent,
        // while "@android:color/white" → color/white. Text with no references yields true.
        Matcher r = Pattern.compile("([@?])android:(?:(\\w+)/)?(\\w+)").matcher(text);
        while (r.find()) {
            String type = r.group(2) == null ? "attr" : r.group(2);
            if (!isPublic(type, r.group(3))) return false;
        }
        return true;
    }

    /** Framework attributes inside declare-styleable: no format or children; unknown ones become local. */
    static String sanitizeStyleables(String text, String lib) {
        Pattern ds = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL);
        Matcher m = ds.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String block = m.group();
            // A framework attr in a styleable is cut down to a bare <attr name="android:x"/>,
            // whether it was self-closing or had children such as enum values.
            block = block.replaceAll("<attr\\s+[^>]*?name=\"android:(\\w+)\"[^>]*?/>", "<attr name=\"android:$1\"/>")
                    .replaceAll("(?s)<attr\\s+[^>]*?name=\"android:(\\w+)\"[^>/]*>.*?</attr>", "<attr name=\"android:$1\"/>");
            Matcher a = Pattern.compile("<attr name=\"android:(\\w+)\"/>").matcher(block);
            StringBuilder b = new StringBuilder();
            while (a.find()) {
                String rep = a.group();
                if (!isPublic("attr", a.group(1))) {
                    // For example, a non-public android:foo becomes the local attr android_foo, so
                    // aapt defines it in the library instead of looking it up in the framework.
                    rep = "<attr name=\"android_" + a.group(1) + "\"/>";
                    notes.add(lib + ": framework attr android:" + a.group(1) + " made local android_" + a.group(1));
                }
                a.appendReplacement(b, Matcher.quoteReplacement(rep));
            }
            a.appendTail(b);
            m.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
        }
        m.appendTail(sb);
        String out = sb.toString();
        // a local attr needs a definition of its own, once, outside the styleables
        Set<String> locals = new TreeSet<>();
        Matcher l = Pattern.compile("<attr name=\"(android_\\w+)\"/>").matcher(out);
        while (l.find()) locals.add(l.group(1));
        if (!locals.isEmpty()) {
            StringBuilder defs = new StringBuilder();
            for (String n : locals) defs.append("<attr name=\"").append(n).append("\" format=\"float\"/>");
            // Each local name, collected once through the TreeSet, gets a float definition right
            // after the first <resources> tag.
            out = out.replaceFirst("(<resources[^>]*>)", "$1" + Matcher.quoteReplacement(defs.toString()));
        }
        return out;
    }

    /** Style items and values that name framework attributes or resources newer than the given framework. */
    static String dropNonPublicItems(String text, String lib, Path f) {
        // The first alternative matches items with a body (the lookbehind rejects "/>"), and the
        // second matches self-closing items. In both, the attr name lands in group 1 or group 2.
        Matcher m = Pattern.compile("(?s)<item\\s+name=\"android:(\\w+)\"[^>]*(?<!/)>.*?</item>|<item\\s+name=\"android:(\\w+)\"[^>]*/>").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String attr = m.group(1) != null ? m.group(1) : m.group(2);
            boolean keep = isPublic("attr", attr) && refsPublic(m.group().replaceFirst("name=\"android:\\w+\"", ""));
            if (!keep) notes.add(lib + ": dropped style item android:" + attr + " in " + f.getFileName());
            m.appendReplacement(sb, keep ? Matcher.quoteReplacement(m.group()) : "");
        }
        m.appendTail(sb);
        String out = sb.toString();
        // plain values (<color>, <item>, ...) that point at framework resources that don't exist here
        Matcher v = Pattern.compile("(?s)<(color|dimen|string|integer|bool|item)\\s+name=\"[^\"]+\"[^>]*>\\s*[@?]android:[^<]*</\\1>").matcher(out);
        StringBuilder vb = new StringBuilder();
        while (v.find()) {
            boolean keep = refsPublic(v.group().replaceFirst("name=\"[^\"]+\"", ""));
            if (!keep) notes.add(lib + ": dropped value " + v.group().replaceAll("\\s+", " "));
            v.appendReplacement(vb, keep ? Matcher.quoteReplacement(v.group()) : "");
        }
        v.appendTail(vb);
        return vb.toString();
    }

    // ---- library R classes ----

    static void writeLibraryRs(Map<String, Path> libs, Path gen) throws IOException {
        Map<String, String> finalIds = new HashMap<>();
        Map<String, String> finalArrays = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("aar/R.txt"))) {
            // aapt's R.txt lines look like "int color name 0x7f..." or "int[] styleable Foo {
            // 0x7f01..., 0x0101... }". The limit of 4 keeps a braced array whole in p[3].
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            (p[0].equals("int[]") ? finalArrays : finalIds).put(p[1] + "/" + p[2], p[3]);
        }
        List<String> missing = new ArrayList<>();
        for (Map.Entry<String, Path> e : libs.entrySet()) {
            String pkg = e.getKey();
            // No R class is written here for this one package.
            if (pkg.equals("torrotro.combustible")) continue;
            // TreeMap orders the nested classes by type name, so the generated source is stable
            // from run to run.
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(e.getValue())) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                String key = p[1] + "/" + p[2];
                StringBuilder t = types.computeIfAbsent(p[1], k -> new StringBuilder());
                if (p[0].equals("int[]")) {
                    String v = finalArrays.get(key);
                    // A name that aapt did not emit gets an empty array, or 0 below, and is listed
                    // in r-missing.txt. That file is overwritten on each run.
                    if (v == null) { missing.add(pkg + " " + key); v = "{ }"; }
                    t.append("    public static int[] ").append(p[2]).append(" = new int[] ").append(v).append(";\n");
                } else {
                    String v = finalIds.get(key);
                    if (v == null) { missing.add(pkg + " " + key); v = "0"; }
                    t.append("    public static int ").append(p[2]).append(" = ").append(v).append(";\n");
                }
            }
            // Fields are left non-final, as in library R classes, with the final ids from the
            // merged table as their values.
            StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
                src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            }
            src.append("}\n");
            Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src);
        }
        Files.write(target.resolve("aar/r-missing.txt"), missing);
    }

    // ---- files ----

    static String manifestPackage(Path manifest) throws IOException {
        // Returns the first package="..." found in the text, or null when the manifest or the
        // attribute is missing; such a library then gets no R class.
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
        return m.find() ? m.group(1) : null;
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                // Entries that normalize to a path outside dest, e.g. "../x", are skipped. Parent
                // folders are created because archives may omit directory entries.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteFileStartingWith(Path dir, String name) throws IOException {
        Path p = dir.resolve(name);
        if (Files.exists(p)) deleteTree(p);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static String read(Path p) throws IOException {
        return Files.readString(p, StandardCharsets.UTF_8);
    }
}
