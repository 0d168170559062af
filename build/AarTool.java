import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Android build step for plain Maven (no Gradle, no Android SDK). Run with the JDK's source launcher:
 *   java build/AarTool.java AARS_MAIN AARS_TEST TARGET_DIR APP_MANIFEST APP_RES_DIR FRAMEWORK_DIR JAVA_SRC STUBS
 * AARS_MAIN / AARS_TEST: outputs of dependency:build-classpath with includeTypes=aar and includeScope=runtime / test
 *   (the .aar files, path-separator separated); AARs only in AARS_TEST (androidx.test:monitor, ...) give
 *   classes to TARGET/test-classes and no resources
 * FRAMEWORK_DIR: holds resources.arsc + AndroidManifest.xml of org.robolectric:android-all:14-robolectric-10818077
 * It
 *  1. unpacks every AAR's classes.jar and libs/*.jar into TARGET/classes (so javac, kotlinc and surefire see them),
 *     test-only AARs into TARGET/test-classes,
 *  2. copies every AAR's res/ to TARGET/aar-res/NAME/res, rewriting what aapt v1 cannot read (see fixXml),
 *  3. runs aapt v1 once over app res + all library res (libraries ordered dependents-first),
 *     writing R.java for the app package to TARGET/generated-sources/r and the compiled resources (+ src/main/assets)
 *     to TARGET/resources.ap_; then writes each library package's R.java from the AAR's R.txt and the merged R.txt,
 *  4. writes TARGET/test-classes/com/android/tools/test_config.properties for Robolectric,
 *  5. builds each stand-in library STUBS/NAME/libFOO.c with gcc into TARGET/native/libFOO.so.
 * The app's res goes to aapt through TARGET/app-res, with a values/public.xml that pins every resource the app
 * defines to the id its holder class (app/resources2/*, calverel/core/*Resources) gives it; attrs keep their
 * entry but move to type 0x01, the only attr type aapt v1 accepts.
 */
public class AarTool {
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");

  record Lib(String name, Path aar, String pkg, List<String> deps) {}

  public static void main(String[] args) throws Exception {
    Path target = Path.of(args[2]).toAbsolutePath();
    Path manifest = Path.of(args[3]).toAbsolutePath(), appRes = Path.of(args[4]).toAbsolutePath();
    Path fwDir = Path.of(args[5]);
    String aapt = "aapt";
    Path javaSrc = Path.of(args[6]), stubs = Path.of(args[7]);
    Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
    Path resOut = target.resolve("aar-res"), gen = target.resolve("generated-sources/r");
    Files.createDirectories(classes);
    Files.createDirectories(gen);

    // --- read the AAR list and each AAR's manifest package and POM dependencies
    Set<String> mainAars = new HashSet<>();
    for (String p : Files.readString(Path.of(args[0])).trim().split(File.pathSeparator)) mainAars.add(p.trim());
    Map<String, Lib> libs = new TreeMap<>();
    for (String p : Files.readString(Path.of(args[1])).trim().split(File.pathSeparator)) {
      if (p.isBlank()) continue;
      p = p.trim();
      if (!mainAars.contains(p)) { // test-only AAR: classes only
        try (ZipFile z = new ZipFile(p)) {
          for (ZipEntry e : Collections.list(z.entries()))
            if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar"))
              unjar(z.getInputStream(e), testClasses);
        }
        continue;
      }
      Path aar = Path.of(p);
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      String pkg;
      try (ZipFile z = new ZipFile(aar.toFile())) {
        String m = new String(z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
        pkg = pm.find() ? pm.group(1) : null;
      }
      libs.put(name, new Lib(name, aar, pkg, pomDeps(Path.of(p.replaceAll("\\.aar$", ".pom")))));
    }

    // --- order: a library before the libraries it depends on (its resources override theirs)
    List<Lib> order = new ArrayList<>();
    Set<String> seen = new HashSet<>();
    for (Lib l : libs.values()) visit(l, libs, seen, order);
    Collections.reverse(order);

    // --- macros (aapt2-only <macro>, used by material >= 1.6) are collected from all libraries, then inlined
    Map<String, String> macros = new HashMap<>();
    for (Lib l : order)
      try (ZipFile z = new ZipFile(l.aar.toFile())) {
        for (ZipEntry e : Collections.list(z.entries()))
          if (e.getName().matches("res/values[^/]*/[^/]+\\.xml")) {
            Matcher m = MACRO.matcher(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
          }
      }

    // --- classes and res
    deleteTree(resOut);
    List<String> resDirs = new ArrayList<>();
    String appPkg = matchOne(Files.readString(manifest), "package=\"([^\"]+)\"");
    for (Lib l : order) {
      Path libDir = resOut.resolve(l.name);
      boolean hasRes = false;
      try (ZipFile z = new ZipFile(l.aar.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar")) {
            unjar(z.getInputStream(e), classes);
          } else if (n.startsWith("res/")) {
            Path out = libDir.resolve(n);
            Files.createDirectories(out.getParent());
            if (n.endsWith(".xml"))
              Files.writeString(out, fixXml(n, new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8), macros));
            else
              try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
            hasRes = true;
          }
        }
      }
      if (hasRes) resDirs.add(libDir.resolve("res").toString());
    }

    // --- framework "apk" for aapt -I: resources.arsc + AndroidManifest.xml of android-all 14 (API 34)
    Path fwApk = target.resolve("android-framework-34.apk");
    try (ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(fwApk))) {
      for (String n : List.of("AndroidManifest.xml", "resources.arsc")) {
        zo.putNextEntry(new ZipEntry(n));
        Files.copy(fwDir.resolve(n), zo);
        zo.closeEntry();
      }
    }

    // --- aapt v1
    deleteTree(gen);
    Files.createDirectories(gen);
    Path apk = target.resolve("resources.ap_");
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-J", gen.toString(), "-M", manifest.toString(), "-I", fwApk.toString(), "-F", apk.toString(),
        "--output-text-symbols", target.toString()));
    cmd.add("-S"); cmd.add(pinnedAppRes(appRes, javaSrc, target.resolve("app-res")).toString());
    for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
    Path assets = manifest.getParent().resolve("assets");
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    if (Files.isDirectory(stubs)) // fixture data of the stand-ins: STUBS/NAME/assets
      try (var s = Files.list(stubs)) {
        for (Path d : s.map(x -> x.resolve("assets")).filter(Files::isDirectory).sorted().toList()) { cmd.add("-A"); cmd.add(d.toString()); }
      }
    Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = pr.waitFor();
    Files.writeString(target.resolve("aapt-output.txt"), out);
    if (rc != 0) {
      System.err.println(out);
      throw new RuntimeException("aapt failed (" + rc + "), see " + target.resolve("aapt-output.txt"));
    }

    // --- library R classes: aapt's --extra-packages would write the full R (2.6 MB) for each of ~50 packages,
    // so, like AGP, write each library's R from its own R.txt with the final values from the merged R.txt
    Map<String, String> merged = new HashMap<>();
    for (String line : Files.readAllLines(target.resolve("R.txt"))) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) merged.put(f[1] + " " + f[2], line);
    }
    Map<String, TreeSet<String>> symbolsByPkg = new TreeMap<>();
    for (Lib l : order) {
      if (l.pkg == null || l.pkg.equals(appPkg)) continue;
      try (ZipFile z = new ZipFile(l.aar.toFile())) {
        ZipEntry e = z.getEntry("R.txt");
        if (e == null) continue;
        for (String line : new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
          String[] f = line.trim().split(" ", 4);
          if (f.length == 4) symbolsByPkg.computeIfAbsent(l.pkg, k -> new TreeSet<>()).add(f[1] + " " + f[2]);
        }
      }
    }
    int missing = 0;
    for (var en : symbolsByPkg.entrySet()) {
      Map<String, StringBuilder> byClass = new TreeMap<>();
      for (String key : en.getValue()) {
        String line = merged.get(key);
        if (line == null) { missing++; continue; } // stale: from an older dependency version, gone now
        String[] f = line.split(" ", 4); // type class name value
        String v = f[0].equals("int[]") ? "{ " + f[3].replaceAll("^\\{|\\}$", "").trim() + " }" : f[3];
        byClass.computeIfAbsent(f[1], k -> new StringBuilder())
            .append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ").append(v).append(";\n");
      }
      StringBuilder src = new StringBuilder("package " + en.getKey() + ";\n\npublic final class R {\n");
      for (var c : byClass.entrySet())
        src.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
      src.append("}\n");
      Path f = gen.resolve(en.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, src);
    }

    // --- Robolectric build-system API (read by org.robolectric.internal.DefaultManifestFactory)
    Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_merged_manifest=" + manifest + "\n"
        + "android_resource_apk=" + apk + "\n"
        + "android_custom_package=" + appPkg + "\n");
    buildNatives(stubs, target.resolve("native"));
    System.out.println("AarTool: " + order.size() + " AARs, " + resDirs.size() + " res dirs, "
        + (symbolsByPkg.size() + 1) + " R classes" + (missing > 0 ? ", " + missing + " stale library symbols skipped" : ""));
  }

  /** Holder class (under JAVA_SRC) → resource type of its fields. */
  static final Map<String, String> HOLDERS = new LinkedHashMap<>();
  static {
    for (String[] h : new String[][] {
        {"app/resources2/ArrayResources", "array"}, {"app/resources2/AttributeResources", "attr"},
        {"app/resources2/ColorResources", "color"}, {"app/resources2/DimenResources", "dimen"},
        {"app/resources2/DrawableResources", "drawable"}, {"app/resources2/FilePathResources", "xml"},
        {"app/resources2/IdRes", "id"}, {"app/resources2/LayoutRes", "layout"},
        {"app/resources2/SlideResources", "animator"}, {"app/resources2/StringResources", "string"},
        {"app/resources2/StyleResources", "style"}, {"calverel/core/DrawableResources", "drawable"},
        {"calverel/core/IdResources", "id"}, {"calverel/core/LayoutResources", "layout"},
        {"calverel/core/StringResources", "string"}, {"calverel/core/StyleResources", "style"},
        {"mivono/android/navigationsystem/AppResources", "raw"}})
      HOLDERS.put(h[0], h[1]);
  }
  static final Pattern VALUE_RES = Pattern.compile(
      "<(string-array|integer-array|string|array|color|dimen|style|attr|drawable|bool|integer|item)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");

  /** Copies the app's res to OUT and adds values/public.xml (pinned ids) and values/pinned_ids.xml. */
  static Path pinnedAppRes(Path appRes, Path javaSrc, Path out) throws IOException {
    deleteTree(out);
    Map<String, String> defined = new HashMap<>(); // "type R-field-name" -> resource name
    if (Files.isDirectory(appRes))
      try (var s = Files.walk(appRes)) {
        for (Path f : s.filter(Files::isRegularFile).toList()) {
          Path dest = out.resolve(appRes.relativize(f).toString());
          Files.createDirectories(dest.getParent());
          Files.copy(f, dest);
          String dir = f.getParent().getFileName().toString().replaceAll("-.*", "");
          if (dir.equals("values")) {
            Matcher m = VALUE_RES.matcher(Files.readString(f));
            while (m.find()) {
              String type = m.group(1), attrs = m.group(2) + m.group(4);
              if (type.equals("item")) type = matchOne(attrs, "type=\"([^\"]+)\"");
              else if (type.endsWith("array")) type = "array";
              if (type != null) defined.put(type + " " + m.group(3).replaceAll("[.:]", "_"), m.group(3));
            }
          } else {
            String name = f.getFileName().toString().replaceAll("\\..*", "");
            defined.put(dir + " " + name, name);
            if (f.toString().endsWith(".xml")) {
              Matcher m = Pattern.compile("@\\+id/([A-Za-z0-9_]+)").matcher(Files.readString(f));
              while (m.find()) defined.put("id " + m.group(1), m.group(1));
            }
          }
        }
      }
    StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    StringBuilder ids = new StringBuilder(pub);
    Set<String> done = new HashSet<>();
    Pattern field = Pattern.compile("\\b([A-Za-z][A-Za-z0-9_]*)\\s*=\\s*(21[0-9]{8}|0x7f[0-9a-f]{6})\\b");
    for (var h : HOLDERS.entrySet()) {
      Path src = javaSrc.resolve(h.getKey() + ".java");
      if (!Files.exists(src)) continue;
      Matcher m = field.matcher(Files.readString(src));
      while (m.find()) {
        String type = h.getValue(), key = type + " " + m.group(1);
        int id = Integer.decode(m.group(2));
        if (type.equals("attr")) id = 0x7f010000 | (id & 0xffff);
        if (!done.add(key)) continue;
        String name = defined.get(key);
        if (type.equals("id")) {
          name = m.group(1);
          ids.append("  <item type=\"id\" name=\"").append(name).append("\" />\n");
        }
        if (name != null)
          pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", type, name, id));
      }
    }
    Files.createDirectories(out.resolve("values"));
    Files.writeString(out.resolve("values/public.xml"), pub + "</resources>\n");
    Files.writeString(out.resolve("values/pinned_ids.xml"), ids + "</resources>\n");
    return out;
  }

  /** gcc for each stand-in library: STUBS/DIR/libNAME.c becomes OUT/libNAME.so. */
  static void buildNatives(Path stubs, Path out) throws Exception {
    Files.createDirectories(out);
    if (!Files.isDirectory(stubs)) return;
    String jdk = System.getProperty("java.home");
    try (var s = Files.walk(stubs)) {
      for (Path c : s.filter(f -> f.getFileName().toString().matches("lib.+\\.c")).toList()) {
        String lib = c.getFileName().toString().replaceAll("\\.c$", ".so");
        Process pr = new ProcessBuilder("gcc", "-shared", "-fPIC", "-O2", "-Wall", "-I" + jdk + "/include",
            "-I" + jdk + "/include/linux", "-o", out.resolve(lib).toString(), c.toString(), "-lm")
            .inheritIO().start();
        if (pr.waitFor() != 0) throw new RuntimeException("gcc failed for " + c);
      }
    }
  }

  /** The rewrites aapt v1 needs. */
  static String fixXml(String path, String t, Map<String, String> macros) {
    boolean values = path.matches("res/values[^/]*/.*");
    if (values) {
      // <id name="x"/> -> <item type="id" name="x"/>
      t = t.replaceAll("<id(\\s[^>]*?)/>", "<item type=\"id\"$1/>")
           .replaceAll("(?s)<id(\\s[^>]*?)>(.*?)</id>", "<item type=\"id\"$1>$2</item>");
      // <dimen name="x">30%</dimen>: aapt v1 allows fractions only as <item type="dimen">
      t = t.replaceAll("<dimen(\\s[^>]*)>([^<]*%)</dimen>", "<item type=\"dimen\"$1>$2</item>");
      // drop <macro> definitions
      t = MACRO.matcher(t).replaceAll("");
      // <attr name="android:x" format="..."/> re-declares a framework attr: aapt v1 says "already been defined"
      t = ATTR_TAG.matcher(t).replaceAll(m -> Matcher.quoteReplacement(m.group().contains("name=\"android:")
          ? m.group().replaceAll("\\s+format=\"[^\"]*\"", "") : m.group()));
    }
    else {
      // aapt2 accepts forward references to ids declared later with @+id; aapt v1 does not
      t = t.replace("\"@id/", "\"@+id/");
    }
    for (int i = 0; i < 10 && t.contains("@macro/"); i++) {
      Matcher m = MACRO_REF.matcher(t);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        String v = macros.get(m.group(1));
        if (v == null) throw new IllegalStateException("unknown macro " + m.group() + " in " + path);
        m.appendReplacement(sb, Matcher.quoteReplacement(v));
      }
      m.appendTail(sb);
      t = sb.toString();
    }
    return t;
  }

  static void visit(Lib l, Map<String, Lib> libs, Set<String> seen, List<Lib> order) {
    if (!seen.add(l.name)) return;
    for (String ga : l.deps)
      for (Lib d : libs.values())
        if (d.aar.toString().replace('\\', '/').contains("/" + ga + "/")) visit(d, libs, seen, order);
    order.add(l); // post-order: dependencies first
  }

  /** groupId/artifactId path fragments of the compile/runtime dependencies in a POM (dependencyManagement ignored). */
  static List<String> pomDeps(Path pom) throws IOException {
    List<String> r = new ArrayList<>();
    if (!Files.exists(pom)) return r;
    String t = Files.readString(pom).replaceAll("(?s)<dependencyManagement>.*?</dependencyManagement>", "");
    Matcher m = Pattern.compile("(?s)<dependency>(.*?)</dependency>").matcher(t);
    while (m.find()) {
      String d = m.group(1);
      String scope = matchOne(d, "<scope>\\s*([^<\\s]+)");
      if ("test".equals(scope) || "provided".equals(scope) || "true".equals(matchOne(d, "<optional>\\s*([^<\\s]+)"))) continue;
      r.add(matchOne(d, "<groupId>\\s*([^<\\s]+)").replace('.', '/') + "/" + matchOne(d, "<artifactId>\\s*([^<\\s]+)"));
    }
    return r;
  }

  static String matchOne(String s, String re) {
    Matcher m = Pattern.compile(re).matcher(s);
    return m.find() ? m.group(1) : null;
  }

  static void unjar(InputStream in, Path dest) throws IOException {
    ZipInputStream zi = new ZipInputStream(in);
    for (ZipEntry e; (e = zi.getNextEntry()) != null; ) {
      String n = e.getName();
      if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")
          || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/")) continue;
      Path out = dest.resolve(n).normalize();
      if (!out.startsWith(dest)) continue;
      Files.createDirectories(out.getParent());
      Files.copy(zi, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var s = Files.walk(p)) {
      for (Path q : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(q);
    }
  }
}
