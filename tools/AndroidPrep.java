// Android build step for a plain Maven build (run as: java tools/AndroidPrep.java --basedir=... --target=... ...).
// Inputs: target/android/main-aars.txt and test-aars.txt (written by maven-dependency-plugin:build-classpath).
//  1. unzips every AAR under target/android/aar/<n>-<name>/
//  2. copies classes.jar + libs/*.jar of main AARs into target/classes, of test-only AARs into target/test-classes
//     (META-INF/services files are merged, signatures and MANIFEST.MF skipped)
//  3. runs aapt (v1) over src/main/res + every AAR's res/ -> target/android/resources.ap_ and
//     target/generated-sources/aapt/**/R.java (app package + --extra-packages for each library package)
//  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Runs once per build from main, top to bottom. Its static fields are shared state between the
 * steps. frameworkAttrs must be loaded before any fixResForAapt1 call, because every rewrite
 * checks android: names against it. navNames is filled by stageAppRes and read by
 * addNavigationAliases after aapt has written R.java. writeLibraryRStubs runs last because it
 * edits the app R.java that those earlier steps produce.
 */
public class AndroidPrep {
    /**
     * Option names are the argument text between the leading two characters and the first '=', so
     * "--package=com.example.app" stores "package" -> "com.example.app". Each argument is expected
     * in --key=value form, and a repeated key keeps its last value.
     */
    static Map<String, String> opts = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            int i = a.indexOf('=');
            opts.put(a.substring(2, i), a.substring(i + 1));
        }
        Path base = Paths.get(opts.get("basedir"));
        Path target = Paths.get(opts.get("target"));
        String pkg = opts.get("package");
        Path android = target.resolve("android");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path gen = target.resolve("generated-sources/aapt");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path appAssets = base.resolve("src/main/assets");

        List<Path> mainAars = readList(android.resolve("main-aars.txt"));
        List<Path> testAars = readList(android.resolve("test-aars.txt"));
        // Path equality decides membership, so an AAR listed in both files is handled only as a
        // main AAR: its classes go to target/classes, its res goes to aapt, and it is counted
        // once.
        testAars.removeAll(mainAars);

        long t0 = System.currentTimeMillis();
        Path aarDir = android.resolve("aar");
        // Stale unpacked AARs and generated R files are removed first, so an AAR dropped from the
        // lists leaves no sources or resources behind.
        deleteTree(aarDir);
        deleteTree(gen);
        Files.createDirectories(aarDir);
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        List<String> resArgs = new ArrayList<>();
        LinkedHashSet<String> libPackages = new LinkedHashSet<>();
        Path mergedAssets = android.resolve("assets");
        deleteTree(mergedAssets);
        Files.createDirectories(mergedAssets);
        // aapt takes a single -A directory, so app assets and every main AAR's assets are copied
        // into one tree.
        if (Files.isDirectory(appAssets)) copyTree(appAssets, mergedAssets);

        // This check runs before any AAR is unpacked, so a missing framework-res.apk stops the
        // build before it does any slow work.
        if (!Files.exists(Paths.get(opts.get("framework"))))
            fail("missing " + opts.get("framework") + ": run apt-get install -y aapt android-framework-res (see .ci/run)");
        // This must come before the first fixResForAapt1 call below, since those rewrites keep
        // only attributes present in this set.
        frameworkAttrs = loadFrameworkAttrs(opts.getOrDefault("aapt", "aapt"), opts.get("framework"));
        List<Path> libManifests = new ArrayList<>();
        int n = 0;
        for (Path aar : mainAars) {
            // The counter is zero-padded to three digits and the ".aar" suffix is dropped, so the
            // third AAR, "appcompat-1.6.1.aar", unpacks into "002-appcompat-1.6.1". The counter
            // keeps AARs with the same file name apart and carries on into the test loop.
            Path dir = aarDir.resolve(String.format("%03d-%s", n++, aar.getFileName().toString().replace(".aar", "")));
            unzip(aar, dir);
            extractJars(dir, classes);
            Path res = dir.resolve("res");
            // The library res is rewritten in place before its path is handed to aapt, so aapt
            // only reads the already fixed files.
            if (Files.isDirectory(res)) fixResForAapt1(res);
            // A res directory that holds no regular files is not passed as -S.
            if (Files.isDirectory(res) && hasFiles(res)) {
                resArgs.add("-S");
                resArgs.add(res.toString());
            }
            Path assets = dir.resolve("assets");
            if (Files.isDirectory(assets)) copyTree(assets, mergedAssets);
            String p = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // A library whose manifest names the app package itself gets no stub R, because the
            // app R already lives in that package.
            if (p != null && !p.equals(pkg)) libPackages.add(p);
            if (Files.exists(dir.resolve("AndroidManifest.xml"))) libManifests.add(dir.resolve("AndroidManifest.xml"));
        }
        // From test-only AARs only the jars are used; their res, assets and manifests do not reach
        // aapt or the merged manifest.
        for (Path aar : testAars) {
            Path dir = aarDir.resolve(String.format("%03d-%s", n++, aar.getFileName().toString().replace(".aar", "")));
            unzip(aar, dir);
            extractJars(dir, testClasses);
        }

        // manifest: the app's, with the library manifests' components/permissions merged in (as the Android build does)
        if (!"false".equals(opts.get("merge-manifests"))) {
            // Merging happens unless the option is exactly "false". Rebinding manifest makes both
            // aapt -M and the Robolectric properties use the merged file.
            Path merged = android.resolve("AndroidManifest.xml");
            mergeManifests(manifest, libManifests, pkg, merged);
            manifest = merged;
        }

        // aapt: app res first (highest priority), then the libraries as overlays
        Files.createDirectories(gen);
        Path apk = android.resolve("resources.ap_");
        // -m makes aapt write R.java under package directories inside -J, and --auto-add-overlay
        // lets later -S directories add resources that earlier ones do not declare.
        List<String> cmd = new ArrayList<>(List.of(opts.getOrDefault("aapt", "aapt"), "package", "-f",
                "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(),
                "-I", opts.get("framework"),
                "-F", apk.toString(),
                "-J", gen.toString(),
                "-A", mergedAssets.toString()));
        if (opts.containsKey("max-res-version")) { cmd.add("--max-res-version"); cmd.add(opts.get("max-res-version")); }
        // A staged copy is used so the navigation renames and fixResForAapt1 never modify
        // src/main/res. It is added before resArgs, so the app directory comes first.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(stageAppRes(appRes, android.resolve("app-res")).toString()); }
        cmd.addAll(resArgs);
        // The exact command line is saved so a failed run can be repeated by hand.
        Files.writeString(android.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        // inheritIO sends aapt's output straight to the build log. waitFor blocks until aapt
        // exits, and its exit code becomes this tool's exit code.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) {
            System.err.println("aapt failed (rc=" + rc + "); command in " + android.resolve("aapt-command.txt"));
            System.exit(rc);
        }
        // navNames is only filled by stageAppRes, so it stays empty when the app has no res
        // directory or no navigation directories.
        if (!navNames.isEmpty()) addNavigationAliases(gen);
        // the project's own BuildConfig.java and androidx/cardview/R.java stay the ones compiled
        libPackages.removeIf(lp -> Files.exists(base.resolve("src/main/java/" + lp.replace('.', '/') + "/R.java")));
        // This runs after the navigation aliases are added, so the stubs also extend R.navigation.
        writeLibraryRStubs(gen, pkg, libPackages);

        // Robolectric reads this from the test class path (binary resources mode)
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_custom_package", pkg);
        try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, "written by tools/AndroidPrep.java"); }
        // The test AAR count is taken after the removeAll above, so shared AARs are not counted
        // twice.
        System.out.printf("AndroidPrep: %d main AARs, %d test AARs, %d library packages, %d ms%n",
                mainAars.size(), testAars.size(), libPackages.size(), System.currentTimeMillis() - t0);
    }

    // aapt v1 (Android 10) has no "navigation" resource type: stage res/ with navigation*/ moved to xml*/,
    // "@navigation/x" rewritten to "@xml/x"; R.navigation.x is then added to R.java as an alias of R.xml.x
    static final Set<String> navNames = new TreeSet<>();

    static Path stageAppRes(Path appRes, Path staged) throws IOException {
        deleteTree(staged);
        try (var s = Files.walk(appRes)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (!Files.isRegularFile(p)) continue;
                Path rel = appRes.relativize(p);
                String dir = rel.getName(0).toString();
                if (dir.equals("navigation") || dir.startsWith("navigation-")) {
                    dir = "xml" + dir.substring("navigation".length());
                    String f = rel.getFileName().toString();
                    navNames.add(f.substring(0, f.lastIndexOf('.')));
                }
                Path out = staged.resolve(dir).resolve(rel.subpath(1, rel.getNameCount()).toString());
                Files.createDirectories(out.getParent());
                if (p.toString().endsWith(".xml")) {
                    String x = Files.readString(p, StandardCharsets.UTF_8).replace("@navigation/", "@xml/");
                    Files.writeString(out, x, StandardCharsets.UTF_8);
                } else {
                    Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        fixResForAapt1(staged);
        return staged;
    }

    /**
     * Every R.java under gen gets its own navigation class. Each name is looked up from the start
     * of the xml class onward, and its hex id is copied, keeping "final" only if the original
     * field had it. For example, "public static final int main_graph=0x7f110000;" yields
     * navigation.main_graph with that same value. A name with no match is left out of that file.
     */
    static void addNavigationAliases(Path gen) throws IOException {
        List<Path> rs;
        try (var s = Files.walk(gen)) { rs = s.filter(p -> p.getFileName().toString().equals("R.java")).toList(); }
        for (Path r : rs) {
            String src = Files.readString(r);
            // The header uses the exact "public static final class X {" form that
            // writeLibraryRStubs searches for, so navigation is made non-final and gets stubbed
            // like the other classes.
            StringBuilder nav = new StringBuilder("    public static final class navigation {\n");
            for (String n : navNames) {
                Matcher m = Pattern.compile("public static (final )?int " + Pattern.quote(n) + "=(0x[0-9a-f]+);")
                        .matcher(src.substring(src.indexOf("public static final class xml")));
                if (m.find()) nav.append("        public static ").append(m.group(1) == null ? "" : m.group(1))
                        .append("int ").append(n).append("=").append(m.group(2)).append(";\n");
            }
            nav.append("    }\n");
            // The last '}' closes the outer class R, so the new class is inserted inside R as one
            // more nested class.
            int end = src.lastIndexOf('}');
            Files.writeString(r, src.substring(0, end) + nav + "}\n");
        }
    }

    // AAR res/ written for aapt2; rewrite the few constructs aapt v1 rejects
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    // android: attributes newer than the framework-res.apk given to aapt: style <item>s and XML attributes naming them are dropped
    static Set<String> frameworkAttrs = new HashSet<>();
    /**
     * Only items whose value is plain text match. An item containing child elements is left as it
     * is.
     */
    static final Pattern STYLE_ANDROID_ITEM = Pattern.compile("<item\\s+name=\"android:(\\w+)\"\\s*>[^<]*</item>");
    /**
     * The match includes the leading whitespace, so dropping an attribute leaves no stray space
     * behind.
     */
    static final Pattern NEW_ANDROID_XML_ATTR = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");

    /**
     * aapt's stderr is merged into stdout, and the whole stream is read before waitFor, so aapt
     * never blocks on a full pipe. Every "android:attr/NAME" in the dump adds NAME. The exit code
     * is not read; an empty result is what counts as failure.
     */
    static Set<String> loadFrameworkAttrs(String aapt, String framework) throws IOException, InterruptedException {
        Set<String> out = new HashSet<>();
        Process p;
        try { p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start(); }
        catch (IOException e) { fail("cannot run aapt (" + e.getMessage() + "): run apt-get install -y aapt android-framework-res (see .ci/run)"); return out; }
        Matcher m = Pattern.compile("android:attr/(\\w+)").matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) out.add(m.group(1));
        p.waitFor();
        if (out.isEmpty()) fail("could not list the attributes of " + framework);
        return out;
    }

    /**
     * This applies a function to each match. quoteReplacement makes any '$' or '\' in the returned
     * text literal rather than a group reference.
     */
    static String replaceAll(Pattern p, String s, java.util.function.Function<Matcher, String> f) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * For example, <dimen name="w">50%</dimen> becomes <item name="w" type="dimen"
     * format="fraction">50%</item>. A value like "10%p" keeps its suffix.
     */
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">\\s*([-0-9.]+%p?)\\s*</dimen>");
    /**
     * Group 1 is "<attr", group 2 the attributes before format, and group 3 the attributes after
     * it plus the closing bracket. The lazy group 2 makes the first format attribute the one that
     * is removed. Attribute names may contain only lowercase letters and ':'.
     */
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("(<attr)((?:\\s+[a-z:]+=\"[^\"]*\")*?)\\s+format=\"[^\"]*\"((?:\\s+[a-z:]+=\"[^\"]*\")*\\s*/?>)");

    /**
     * A file's treatment is chosen by its parent directory: names starting with "values"
     * (including "values-v21" and the like) get the value rewrites, and every other XML gets the
     * id and attribute rewrites. A file is written only when its text changed.
     */
    static void fixResForAapt1(Path res) throws IOException {
        List<Path> xmls;
        try (var s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        for (Path x : xmls) {
            String src = Files.readString(x, StandardCharsets.UTF_8);
            if (!x.getParent().getFileName().toString().startsWith("values")) {
                // aapt v1 rejects forward references "@id/x" to ids that are created later by "@+id/x"
                String out = src.replace("\"@id/", "\"@+id/");
                out = replaceAll(NEW_ANDROID_XML_ATTR, out, m -> frameworkAttrs.contains(m.group(1)) ? m.group(0) : "");
                if (!out.equals(src)) Files.writeString(x, out, StandardCharsets.UTF_8);
                continue;
            }
            String out = ID_TAG.matcher(src).replaceAll("<item type=\"id\" name=\"$1\"/>");
            out = replaceAll(STYLE_ANDROID_ITEM, out, m -> frameworkAttrs.contains(m.group(1)) ? m.group(0) : "");
            out = PERCENT_DIMEN.matcher(out).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            // format is dropped only when the tag names an android: attribute. For example, <attr
            // name="android:textSize" format="dimension"/> becomes <attr
            // name="android:textSize"/>, while the app's own attributes keep their format.
            out = replaceAll(ANDROID_ATTR_FORMAT, out,
                    m -> m.group(0).contains("name=\"android:") ? m.group(1) + m.group(2) + m.group(3) : m.group(0));
            if (!out.equals(src)) Files.writeString(x, out, StandardCharsets.UTF_8);
        }
    }

    // aapt -J writes one full R.java for the app package (all merged resources, one 0x7f package).
    // Library code reads e.g. androidx.appcompat.R$attr.x with getstatic; the JVM resolves a static field through
    // superclasses, so each library package gets a tiny R whose nested classes extend the app's (made non-final).
    // This replaces --extra-packages, which writes a full 2.4 MB copy of R.java per library package.
    static void writeLibraryRStubs(Path gen, String pkg, Collection<String> libPackages) throws IOException {
        // For package com.example.app this is gen/com/example/app/R.java.
        Path appR = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        String src = Files.readString(appR);
        // The pattern needs exactly one space and a brace after the name, as aapt and
        // addNavigationAliases write it. Removing final lets the stub classes extend these.
        src = src.replaceAll("public static final class (\\w+) \\{", "public static class $1 {");
        Files.writeString(appR, src);
        List<String> kinds = new ArrayList<>();
        // The kinds are read from the rewritten text, so every nested class that was made
        // non-final gets a stub.
        Matcher m = Pattern.compile("public static class (\\w+) \\{").matcher(src);
        while (m.find()) kinds.add(m.group(1));
        for (String lp : libPackages) {
            StringBuilder sb = new StringBuilder("/* generated by AndroidPrep: resources of " + lp + " live in " + pkg + ".R */\n");
            // Each stub looks like "public static final class attr extends com.example.app.R.attr
            // { private attr() {} }", so a field read through the library class resolves to the
            // app's field.
            sb.append("package ").append(lp).append(";\n\npublic final class R {\n    private R() {}\n");
            for (String k : kinds)
                sb.append("    public static final class ").append(k).append(" extends ").append(pkg).append(".R.").append(k)
                  .append(" { private ").append(k).append("() {} }\n");
            sb.append("}\n");
            Path out = gen.resolve(lp.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
    }

    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";
    /**
     * Only these children of a library's <application> are merged. Anything else inside it is
     * ignored.
     */
    static final Set<String> APP_CHILDREN = Set.of("activity", "activity-alias", "service", "receiver", "provider",
            "meta-data", "uses-library", "property");
    static final Set<String> TOP_CHILDREN = Set.of("uses-permission", "uses-permission-sdk-23", "uses-feature", "permission");

    // Small manifest merger: library <application> components (keyed by tag + android:name), their missing
    // <meta-data>, <uses-permission>/<uses-feature>/<permission> and <queries>; ${applicationId} -> app package;
    // app elements marked tools:node="remove" drop the library element of the same name; tools:* attributes removed.
    static void mergeManifests(Path appManifest, List<Path> libs, String pkg, Path out) throws Exception {
        // Namespace awareness is required for getAttributeNS and getLocalName to see android: and
        // tools: attributes.
        var dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document app = dbf.newDocumentBuilder().parse(appManifest.toFile());
        Element root = app.getDocumentElement();
        Element appEl = firstChild(root, "application");
        // An application element created here has no namespace; tag() falls back to its tag name
        // for such elements.
        if (appEl == null) { appEl = app.createElement("application"); root.appendChild(appEl); }
        // One index covers the app's application children and its top-level children alike. Keys
        // marked tools:node="remove" go only into removed, so they block library elements without
        // being matched themselves.
        Map<String, Element> index = new HashMap<>();
        Set<String> removed = new HashSet<>();
        List<Element> appElements = children(appEl);
        appElements.addAll(children(root));
        for (Element e : appElements) {
            String k = key(e, pkg);
            // Relative names in the app manifest resolve against the app package, so ".Main"
            // becomes "activity|com.example.app.Main".
            if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) removed.add(k); else index.put(k, e);
        }
        Element queries = firstChild(root, "queries");
        for (Path lib : libs) {
            Document d = dbf.newDocumentBuilder().parse(lib.toFile());
            Element lroot = d.getDocumentElement();
            // Relative names in a library manifest resolve against that library's own package,
            // which is an empty string when the attribute is absent.
            String lpkg = lroot.getAttribute("package");
            // Substitution happens before any import, so the imported copies already carry the app
            // package.
            substitute(lroot, pkg);
            for (Element e : children(lroot)) {
                String tag = tag(e);
                if (TOP_CHILDREN.contains(tag)) {
                    String k = key(e, lpkg);
                    if (!index.containsKey(k) && !removed.contains(k)) {
                        Element imp = (Element) app.importNode(e, true);
                        // Permissions and features are inserted before <application>, not appended
                        // after it.
                        root.insertBefore(imp, appEl);
                        index.put(k, imp);
                    }
                } else if (tag.equals("queries")) {
                    // Query children are appended without checking for duplicates.
                    if (queries == null) { queries = app.createElement("queries"); root.insertBefore(queries, appEl); }
                    for (Element q : children(e)) queries.appendChild(app.importNode(q, true));
                } else if (tag.equals("application")) {
                    for (Element c : children(e)) {
                        String ctag = tag(c);
                        if (!APP_CHILDREN.contains(ctag)) continue;
                        // Names are absolutized before the key is built, so the key and the
                        // imported copy both use the library's full class name.
                        absolutize(c, lpkg);
                        String k = key(c, lpkg);
                        if (removed.contains(k)) continue;
                        Element have = index.get(k);
                        if (have == null) {
                            Element imp = (Element) app.importNode(c, true);
                            appEl.appendChild(imp);
                            index.put(k, imp);
                        } else {
                            Set<String> haveKids = new HashSet<>();
                            for (Element hk : children(have)) haveKids.add(key(hk, lpkg));
                            for (Element ck : children(c)) {
                                String kk = key(ck, lpkg);
                                String ckTag = tag(ck);
                                if (ckTag.equals("meta-data") && !haveKids.contains(kk)) { have.appendChild(app.importNode(ck, true)); haveKids.add(kk); }
                            }
                        }
                    }
                }
            }
        }
        // drop tools:node="remove" markers and all tools:* attributes
        for (Element e : new ArrayList<>(descendants(root)))
            if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) e.getParentNode().removeChild(e);
        for (Element e : descendants(root)) {
            NamedNodeMap at = e.getAttributes();
            // The loop runs backwards because removing an attribute shifts the indexes of the ones
            // after it. The xmlns:tools declaration is dropped as well.
            for (int i = at.getLength() - 1; i >= 0; i--) {
                Attr a = (Attr) at.item(i);
                if (TOOLS_NS.equals(a.getNamespaceURI()) || (TOOLS_NS.equals(a.getValue()) && "xmlns".equals(a.getPrefix())))
                    e.removeAttributeNode(a);
            }
        }
        // This default Transformer serializes the DOM unchanged, with indented output.
        var tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty(OutputKeys.INDENT, "yes");
        Files.createDirectories(out.getParent());
        tf.transform(new DOMSource(app), new StreamResult(out.toFile()));
    }

    static String tag(Element e) {
        // getLocalName is null for elements made with createElement, so the tag name is used for
        // those.
        return e.getLocalName() != null ? e.getLocalName() : e.getTagName();
    }

    /**
     * For example, an activity named ".ui.Main" with package "com.lib" gives
     * "activity|com.lib.ui.Main". Elements with no android:name, such as most <uses-feature>, all
     * share the key "uses-feature|".
     */
    static String key(Element e, String pkg) {
        String tag = tag(e);
        String name = e.getAttributeNS(ANDROID_NS, "name");
        if (name.startsWith(".")) name = pkg + name;
        return tag + "|" + name;
    }

    /**
     * meta-data, uses-library and property names are not class names, so they are left as they
     * are. ".Svc" and "Svc" both become lpkg + ".Svc". Names that already contain a dot, and empty
     * names, stay unchanged.
     */
    static void absolutize(Element e, String lpkg) {
        String tag = tag(e);
        if (tag.equals("meta-data") || tag.equals("uses-library") || tag.equals("property")) return;
        String name = e.getAttributeNS(ANDROID_NS, "name");
        if (name.startsWith(".")) e.setAttributeNS(ANDROID_NS, "android:name", lpkg + name);
        else if (!name.isEmpty() && !name.contains(".")) e.setAttributeNS(ANDROID_NS, "android:name", lpkg + "." + name);
    }

    /**
     * Walks the whole element tree, replacing every ${applicationId} in every attribute value.
     */
    static void substitute(Element e, String pkg) {
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++) {
            Attr a = (Attr) at.item(i);
            if (a.getValue().contains("${applicationId}")) a.setValue(a.getValue().replace("${applicationId}", pkg));
        }
        for (Element c : children(e)) substitute(c, pkg);
    }

    static Element firstChild(Element e, String tag) {
        for (Element c : children(e)) if (tag.equals(tag(c))) return c;
        return null;
    }

    static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        // Only element nodes are returned; text and comment nodes are skipped.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
        return out;
    }

    static List<Element> descendants(Element e) {
        List<Element> out = new ArrayList<>();
        // Pre-order: each child comes before its own descendants, and e itself is not included.
        for (Element c : children(e)) { out.add(c); out.addAll(descendants(c)); }
        return out;
    }

    static void fail(String msg) {
        System.err.println("AndroidPrep: " + msg);
        // Exit status 2 keeps these failures apart from aapt's own exit code, which main passes
        // through.
        System.exit(2);
    }

    static List<Path> readList(Path f) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(f)) return out;
        // The file is a single class path joined with the platform separator (':' on Unix). A
        // missing file yields an empty list, and blank entries are skipped.
        for (String s : Files.readString(f).trim().split(File.pathSeparator))
            if (!s.isBlank()) out.add(Paths.get(s.trim()));
        return out;
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static String manifestPackage(Path m) throws IOException {
        if (!Files.exists(m)) return null;
        // A regex is used instead of an XML parser. DOTALL lets the manifest tag span several
        // lines, and \s before "package" keeps it from matching inside a longer attribute name. It
        // returns null when the file or the attribute is absent.
        Matcher mm = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(m));
        return mm.find() ? mm.group(1) : null;
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path falls outside dest, such as "../x", are skipped.
                // Parent directories are created per file because an archive need not contain
                // directory entries.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void extractJars(Path aarDir, Path classesDir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs))
            try (var s = Files.list(libs)) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    // Upper-casing makes the checks case-insensitive, so "meta-inf/cert.rsa" is
                    // skipped too.
                    String up = name.toUpperCase(Locale.ROOT);
                    if (up.equals("META-INF/MANIFEST.MF") || (up.startsWith("META-INF/") &&
                            (up.endsWith(".SF") || up.endsWith(".RSA") || up.endsWith(".DSA") || up.endsWith(".EC")))) continue;
                    Path out = classesDir.resolve(name).normalize();
                    if (!out.startsWith(classesDir)) continue;
                    Files.createDirectories(out.getParent());
                    // A services file that already exists is appended to only when the new file's
                    // trimmed text does not already appear in it. A newline is added first if the
                    // old text lacks one, so the two lists never run together.
                    if (name.startsWith("META-INF/services/") && Files.exists(out)) {
                        byte[] add = in.readAllBytes();
                        String old = Files.readString(out, StandardCharsets.UTF_8);
                        String more = new String(add, StandardCharsets.UTF_8);
                        if (!old.contains(more.trim())) Files.writeString(out, old + (old.endsWith("\n") ? "" : "\n") + more);
                        continue;
                    }
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void copyTree(Path src, Path dst) throws IOException {
        try (var s = Files.walk(src)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                // The relative path is resolved as a string, so the source and destination may be
                // on different file systems. Files.walk visits each directory before its contents,
                // so every parent exists before a file is copied into it.
                Path out = dst.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) {
            // In reverse order every path sorts after its parent, so files and subdirectories are
            // deleted before the directories that hold them. The result of each delete is ignored.
            s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        }
    }
}
