// Build step, run by Maven (exec-maven-plugin) at generate-sources, JDK only.
// Maven puts no AAR on a class path and Android's Gradle plugin is absent, so this step:
//  1. unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes);
//  2. extracts the AARs' res/, rewriting the aapt2-only syntax that Debian's aapt (v1) refuses;
//  3. links the app's and the libraries' resources with aapt into target/resources.ap_ and its symbol table;
//  4. writes and compiles the R classes: the app's R packages with every symbol, each library's with its R.txt;
//  5. writes com/android/tools/test_config.properties, through which Robolectric finds the app.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class Prep {
    /**
     * The package that goes into the Robolectric config as android_custom_package, and the first
     * of the packages that get a full R class.
     */
    static final String APP_PACKAGE = "com.ralrobex.tooscustomproject";
    /** The R packages the app's code imports: all of them get every resource symbol. */
    static final List<String> APP_R_PACKAGES = List.of(APP_PACKAGE, "app", "app.privacy", "res", "toolsres",
            "toolslibrary", "com.ralrobex.pic_toolslibrary", "com.ralterix.bc.translation", "scan",
            "commonres", "weatherres");

    /**
     * Both are set once at the start of main, base from the first argument and target as its
     * target folder. Every other method resolves its paths against target, so main has to set them
     * before anything else runs.
     */
    static Path base, target;

    /**
     * One AAR line of deps.txt: ga is groupId:artifactId, scope is the Maven scope, and file is
     * the AAR's path.
     */
    record Aar(String ga, String scope, Path file) {}

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        List<Aar> aars = new ArrayList<>();
        // The groups are group, artifact, an optional classifier that is skipped, version, scope
        // and path. For example, "  a:b:aar:1.0:test:/r/b-1.0.aar" gives ga a:b, scope test and
        // file /r/b-1.0.aar. Lines that are not AAR dependencies don't match and are ignored.
        Pattern line = Pattern.compile("^\\s*([^:\\s]+):([^:]+):aar:(?:[^:]+:)?([^:]+):(compile|provided|runtime|test):(\\S+\\.aar)");
        for (String l : Files.readAllLines(target.resolve("deps.txt"))) {
            Matcher m = line.matcher(l);
            if (m.find()) aars.add(new Aar(m.group(1) + ":" + m.group(2), m.group(4), Paths.get(m.group(5))));
        }
        // All three maps are keyed by ga and keep the order of deps.txt. An AAR missing from pkgOf
        // or rtxtOf gets no R class of its own.
        Map<String, String> pkgOf = new LinkedHashMap<>();
        Map<String, Path> resOf = new LinkedHashMap<>();
        Map<String, List<String>> rtxtOf = new LinkedHashMap<>();
        for (Aar a : aars) {
            // A colon can't appear in the file name, so a:b becomes a_b.
            String key = a.ga.replace(':', '_');
            Path out = target.resolve(a.scope.equals("test") ? "test-classes" : "classes");
            // Kept in the output folder, so that deleting the folder unzips again.
            Path stamp = out.resolve("aar-stamps").resolve(key + "-" + a.file.getFileName());
            Path resDir = target.resolve("aar-res").resolve(key).resolve("res");
            // When the stamp exists, classes and res are not extracted again. The manifest and
            // R.txt are still read on every run, because pkgOf and rtxtOf live only in memory and
            // writeRClasses needs them.
            boolean done = Files.exists(stamp);
            try (ZipFile z = new ZipFile(a.file.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    // Jars from different AARs unpack into the same folder, and a later class file
                    // with the same path replaces the earlier one.
                    if (!done && (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))) {
                        try (InputStream in = z.getInputStream(e)) { unzipJar(in, out); }
                    } else if (!done && n.startsWith("res/") && !e.isDirectory()) {
                        Path p = resDir.getParent().resolve(n);
                        Files.createDirectories(p.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING); }
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The package attribute is found by a text match. If no package attribute
                        // is found, this AAR gets no R class.
                        String mf = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(mf);
                        if (pm.find()) pkgOf.put(a.ga, pm.group(1));
                    } else if (n.equals("R.txt")) {
                        rtxtOf.put(a.ga, new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).lines().collect(Collectors.toList()));
                    }
                }
            }
            // The rewrite edits the extracted files in place, so it runs only right after a fresh
            // extraction.
            if (!done && Files.isDirectory(resDir)) rewriteRes(resDir);
            // This is registered on every run, stamped or not, so link always sees each AAR's res
            // folder.
            if (Files.isDirectory(resDir)) resOf.put(a.ga, resDir);
            // The stamp is written last. A failure earlier in the loop throws before this point,
            // so the next run extracts this AAR again.
            if (!done) { Files.createDirectories(stamp.getParent()); Files.writeString(stamp, ""); }
        }

        // Resources: relink only when an input changed.
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        // The digest covers deps.txt, the app's manifest, res and assets, and this script. A
        // changed AAR version reaches it through deps.txt.
        String sig = signature(List.of(target.resolve("deps.txt"), manifest, appRes, assets, base.resolve("build/Prep.java")));
        Path sigFile = target.resolve("prep.sig");
        // The signature is saved only after both link and writeRClasses succeed. If either one
        // fails, the next run repeats both.
        if (!(Files.exists(sigFile) && Files.readString(sigFile).equals(sig))) {
            link(aars, resOf, manifest, appRes, assets);
            writeRClasses(aars, pkgOf, rtxtOf);
            Files.writeString(sigFile, sig);
        }
        // This is written on every run, outside the signature check, so it exists even when
        // nothing was relinked.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_merged_resources=" + appRes
                + "\nandroid_merged_assets=" + assets + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * z is not closed, because closing it would also close the caller's entry stream, which the
     * caller's try block already closes. Files.copy stops at the end of the current entry.
     * Directories, module descriptors and META-INF/versions/ entries are skipped.
     */
    static void unzipJar(InputStream in, Path out) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/")) continue;
            Path p = out.resolve(n);
            Files.createDirectories(p.getParent());
            Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The digest is SHA-1 over each regular file's path and then its bytes, with the files of each
     * input sorted so that walk order can't change it. Renaming or moving a file changes the
     * result, and a missing input is skipped. The result is returned as 40 hex digits.
     */
    static String signature(List<Path> inputs) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        for (Path in : inputs) {
            if (!Files.exists(in)) continue;
            try (Stream<Path> s = Files.walk(in)) {
                for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    md.update(p.toString().getBytes(StandardCharsets.UTF_8));
                    md.update(Files.readAllBytes(p));
                }
            }
        }
        return HexFormat.of().formatHex(md.digest());
    }

    // ---- aapt2-only syntax that aapt v1 refuses ----

    static void rewriteRes(Path resDir) throws Exception {
        // Macros are collected from every values* folder before any file is rewritten, so a macro
        // defined in one file is expanded in all the others. For example, <macro
        // name="m">@color/x</macro> turns each "@macro/m" into "@color/x".
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(resDir)) { files = s.filter(Files::isRegularFile).filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path p : files) {
            if (!p.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = macro.matcher(Files.readString(p));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path p : files) {
            String s = Files.readString(p), original = s;
            boolean values = p.getParent().getFileName().toString().startsWith("values");
            for (Map.Entry<String, String> e : macros.entrySet()) s = s.replace("@macro/" + e.getKey(), e.getValue());
            if (values) {
                // The definitions are removed once their uses have been expanded.
                s = macro.matcher(s).replaceAll("");
                // Both the self-closing and the empty form of <id name="x"> become <item type="id"
                // name="x"/>.
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // Only attr tags with an android: name lose their format attributes.
                // quoteReplacement keeps any $ or \ in the tag text literal.
                Matcher am = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(s);
                s = am.replaceAll(r -> Matcher.quoteReplacement(r.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                // A dimen whose value ends in %, such as <dimen name="w">50%</dimen>, becomes
                // <item type="dimen" name="w" format="fraction">50%</item>.
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
            } else {
                // Outside values folders, "@id/ references become "@+id/, which creates the id
                // where it is referenced.
                s = s.replace("\"@id/", "\"@+id/");
            }
            if (!s.equals(original)) Files.writeString(p, s);
            // extractInlineAttrs parses the file from disk, so it has to run after the write
            // above.
            if (!values && s.contains("aapt:attr")) extractInlineAttrs(p);
        }
    }

    /** Moves each inline aapt:attr child into a drawable file of its own, referenced from its parent. */
    static void extractInlineAttrs(Path p) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS to find the aapt namespace.
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(p.toFile());
        // The list is live, so removing an attr shrinks it, and the loop ends when it is empty.
        NodeList list = doc.getElementsByTagNameNS("http://schemas.android.com/aapt", "attr");
        String stem = p.getFileName().toString().replace(".xml", "");
        int i = 0;
        while (list.getLength() > 0) {
            // The last match in document order has no aapt:attr below it, so inner ones are moved
            // out before the outer ones that contain them.
            Element attr = (Element) list.item(list.getLength() - 1);
            Element child = null;
            for (Node c = attr.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) { child = (Element) c; break; }
            // For example, ic_a.xml yields ic_a_inline_0, ic_a_inline_1 and so on.
            String name = stem + "_inline_" + (i++);
            Document nd = f.newDocumentBuilder().newDocument();
            nd.appendChild(nd.importNode(child, true));
            // The new file goes into the plain drawable folder next to the source folder. For
            // example, res/drawable-v24/x.xml yields res/drawable/x_inline_0.xml.
            write(nd, p.getParent().getParent().resolve("drawable").resolve(name + ".xml"));
            Element parent = (Element) attr.getParentNode();
            String an = attr.getAttribute("name");
            // Names with the android: prefix are set in the android namespace, and any other name
            // is set without a namespace.
            if (an.startsWith("android:")) parent.setAttributeNS("http://schemas.android.com/apk/res/android", an, "@drawable/" + name);
            else parent.setAttribute(an, "@drawable/" + name);
            parent.removeChild(attr);
        }
        write(doc, p);
    }

    static void write(Document d, Path p) throws Exception {
        Files.createDirectories(p.getParent());
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        t.transform(new DOMSource(d), new StreamResult(p.toFile()));
    }

    // ---- aapt ----

    static void link(List<Aar> aars, Map<String, Path> resOf, Path manifest, Path appRes, Path assets) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", target.resolve("android-all-14.jar").toString(),
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", target.toString(), "-m", "-J", target.resolve("aapt-r").toString()));
        // The app's res comes before every library's res.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        // The library folders follow in dependentsFirst order.
        for (String ga : dependentsFirst(aars, resOf.keySet())) { cmd.add("-S"); cmd.add(resOf.get(ga).toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        Files.createDirectories(target.resolve("aapt-r"));
        // aapt's output goes to the build log. A non-zero exit stops the build before prep.sig is
        // written.
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        if (pr.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /** Orders the AARs so that each comes before the AARs it depends on (by their POMs), as aapt lets the first win. */
    static List<String> dependentsFirst(List<Aar> aars, Set<String> keep) throws IOException {
        // The dependencies are read from the .pom next to each AAR. Only those that are themselves
        // AARs in deps.txt count, and the regex needs artifactId right after groupId.
        Map<String, Set<String>> deps = new HashMap<>();
        Set<String> all = aars.stream().map(Aar::ga).collect(Collectors.toSet());
        Pattern dep = Pattern.compile("<dependency>\\s*<groupId>([^<]+)</groupId>\\s*<artifactId>([^<]+)</artifactId>");
        for (Aar a : aars) {
            Path pom = Paths.get(a.file.toString().replaceAll("\\.aar$", ".pom"));
            Set<String> d = new HashSet<>();
            if (Files.exists(pom)) {
                Matcher m = dep.matcher(Files.readString(pom));
                while (m.find()) if (all.contains(m.group(1) + ":" + m.group(2))) d.add(m.group(1) + ":" + m.group(2));
            }
            deps.put(a.ga, d);
        }
        // visit adds each AAR after its dependencies, and reversing puts dependents first. For
        // example, if A depends on B, post becomes [B, A], and the reversed order [A, B] lets A's
        // resources win over B's.
        List<String> post = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Aar a : aars) visit(a.ga, deps, seen, post);
        Collections.reverse(post);
        // keep drops AARs that have no res folder.
        return post.stream().filter(keep::contains).collect(Collectors.toList());
    }

    static void visit(String ga, Map<String, Set<String>> deps, Set<String> seen, List<String> post) {
        // The seen check stops both cycles and shared dependencies from being added twice.
        if (!seen.add(ga)) return;
        for (String d : deps.getOrDefault(ga, Set.of())) visit(d, deps, seen, post);
        post.add(ga);
    }

    // ---- R classes ----

    static void writeRClasses(List<Aar> aars, Map<String, String> pkgOf, Map<String, List<String>> rtxtOf) throws Exception {
        // type -> name -> "int" value or "int[]" initializer
        Map<String, Map<String, String[]>> all = new TreeMap<>();
        // A line reads "kind type name value", for example "int string ok 0x7f0a0001", or "int[]
        // styleable X { 0x1, 0x2 }". Splitting into at most 4 parts keeps a styleable's
        // initializer whole. The TreeMaps sort types and names, so the generated source is the
        // same on every run.
        for (String l : Files.readAllLines(target.resolve("R.txt"))) {
            String[] p = l.split(" ", 4);
            if (p.length < 4) continue;
            all.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], new String[]{p[0], p[3]});
        }
        Path src = target.resolve("r-src");
        // Clearing the folder first keeps R.java files from earlier runs, for packages no longer
        // written, out of the compile.
        deleteTree(src);
        // Every app package gets every symbol with the ids from the app's link.
        for (String pkg : APP_R_PACKAGES) writeR(src, pkg, all, null);
        Map<String, Set<String>> namesOf = new TreeMap<>();
        for (Aar a : aars) {
            String pkg = pkgOf.get(a.ga);
            List<String> r = rtxtOf.get(a.ga);
            // This skips AARs with no package or no R.txt, and AARs whose package already has a
            // full R class.
            if (pkg == null || r == null || APP_R_PACKAGES.contains(pkg)) continue;
            // AARs that share a package merge their name sets into one R class.
            Set<String> names = namesOf.computeIfAbsent(pkg, k -> new HashSet<>());
            // A library's R.txt supplies only type/name keys, such as "string/ok". The values
            // still come from the app's linked R.txt, so library fields carry the final linked
            // ids.
            for (String l : r) { String[] p = l.split(" ", 4); if (p.length == 4) names.add(p[1] + "/" + p[2]); }
        }
        for (Map.Entry<String, Set<String>> e : namesOf.entrySet()) writeR(src, e.getKey(), all, e.getValue());
        Path out = target.resolve("classes");
        List<File> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(p -> p.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList()); }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            // No class path is given, since the generated classes use only int and int[].
            boolean ok = javac.getTask(null, fm, null, List.of("-d", out.toString(), "-nowarn", "-encoding", "UTF-8", "--release", "17"),
                    null, fm.getJavaFileObjectsFromFiles(files)).call();
            if (!ok) throw new IllegalStateException("R classes did not compile");
        }
    }

    /**
     * A null only writes every symbol. Otherwise a field is kept only when "type/name" is in only.
     */
    static void writeR(Path src, String pkg, Map<String, Map<String, String[]>> all, Set<String> only) throws IOException {
        StringBuilder b = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String[]>> t : all.entrySet()) {
            StringBuilder c = new StringBuilder();
            for (Map.Entry<String, String[]> e : t.getValue().entrySet()) {
                if (only != null && !only.contains(t.getKey() + "/" + e.getKey())) continue;
                String[] v = e.getValue();
                // An int[] entry's value is already a brace initializer, so "new int[] " is put in
                // front of it.
                if (v[0].equals("int[]")) c.append("    public static final int[] ").append(e.getKey()).append(" = new int[] ").append(v[1]).append(";\n");
                else c.append("    public static final int ").append(e.getKey()).append(" = ").append(v[1]).append(";\n");
            }
            // Types left with no fields get no nested class.
            if (c.length() > 0) b.append("  public static final class ").append(t.getKey()).append(" {\n").append(c).append("  }\n");
        }
        b.append("}\n");
        // For example, app.privacy goes to app/privacy/R.java.
        Path f = src.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, b.toString());
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order deletes longer paths, the children, before their folders. A missing folder
        // returns at once.
        try (Stream<Path> s = Files.walk(p)) { for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q); }
    }
}
