#!/usr/bin/env python3
"""Resource step of the Maven build (generate-sources), with Debian's aapt (v1, Android 10):
1. copies each AAR's res/ with aapt2-only syntax rewritten for aapt v1 (target/res-libs/);
2. compiles src/main/res with them into target/resources.ap_ and the merged target/r/R.txt;
3. fails when an id of the app's committed R.java differs from aapt's (res/values/public.xml pins them);
4. writes each library package's R class with the merged ids (target/generated-sources/r);
5. writes Robolectric's com/android/tools/test_config.properties into target/test-classes."""
import glob, os, re, shutil, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.sellalin.elegant.coinalarm"
APP_R = os.path.join(ROOT, "src/main/java", APP_PACKAGE.replace(".", "/"), "R.java")
# framework attributes newer than the API 29 framework-res.apk that aapt links against
NEWER_ATTRS = ("lStar",)


def rewrite_values(text):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s*format="[^"]*"', "", m.group(0)), text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    for attr in NEWER_ATTRS:
        text = re.sub(r'\s*<item name="android:%s">[^<]*</item>' % attr, "", text)
        text = re.sub(r'\s*<attr name="android:%s"\s*/>' % attr, "", text)
    return text


def copy_library_res(src, dest, macros):
    for folder in sorted(os.listdir(src)):
        m = re.search(r"-v(\d+)", folder)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dest, folder, name)
            if not name.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            if folder.startswith("values"):
                text = rewrite_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
                for attr in NEWER_ATTRS:
                    text = re.sub(r'\s*android:%s="[^"]*"' % attr, "", text)
            # macros are inlined wherever they are used: attribute values and element text
            for name_, value in macros.items():
                text = text.replace('"@macro/' + name_ + '"', '"' + value + '"').replace(">@macro/" + name_ + "<", ">" + value + "<")
            open(out, "w", encoding="utf-8").write(text)


def read_symbols(path):
    """R.txt rows: (type, name) -> (java type, value)."""
    symbols = {}
    for line in open(path):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def check_app_r(merged):
    source = open(APP_R).read()
    wrong = []
    for rtype, body in re.findall(r"static final class (\w+) \{(.*?)\n    \}", source, re.S):
        for name, value in re.findall(r"int (\w+) = (0x[0-9a-fA-F]+);", body):
            have = merged.get((rtype, name))
            # resources that no code uses are not written (README); the written ones keep their ids
            if have is not None and int(have[1], 16) != int(value, 16):
                wrong.append("R.%s.%s: R.java %s, aapt %s" % (rtype, name, value, have and have[1]))
    if wrong:
        sys.exit("R.java and the resources disagree:\n  " + "\n  ".join(wrong))


def write_library_r(package, rtxt, merged, out_dir):
    """The library's own R.txt names with the merged ids. Each styleable is rebuilt from its index
    rows: framework attrs keep the id the library gives them (android:lStar is newer than aapt's
    framework), the others take the merged attr id; the array is sorted and the indices follow."""
    rows = read_symbols(rtxt)
    styleables = {name: re.findall(r"0x[0-9a-fA-F]+|\d+", value) for (rtype, name), (jtype, value) in rows.items()
                  if jtype == "int[]"}
    fields = {}
    members = {name: [] for name in styleables}
    for (rtype, name), (jtype, value) in rows.items():
        if rtype != "styleable":
            have = merged.get((rtype, name))
            fields.setdefault(rtype, []).append("        public static int %s = %s;" % (name, have[1] if have else value))
        elif jtype == "int":
            owner = max((s for s in styleables if name.startswith(s + "_")), key=len)
            attr = name[len(owner) + 1:]
            lib_id = styleables[owner][int(value)]
            if attr.startswith("android_"):
                attr_id = lib_id if lib_id.startswith("0x") else "0x" + lib_id
            else:
                have = merged.get(("attr", attr))
                attr_id = have[1] if have else lib_id
            members[owner].append((int(attr_id, 16), name))
    for owner, entries in members.items():
        entries.sort()
        fields.setdefault("styleable", []).append("        public static int[] %s = { %s };" % (
            owner, ", ".join("0x%08x" % attr_id for attr_id, _ in entries)))
        for index, (_, name) in enumerate(entries):
            fields["styleable"].append("        public static int %s = %d;" % (name, index))
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(fields):
        lines.append("    public static final class %s {" % rtype)
        lines += sorted(fields[rtype])
        lines.append("    }")
    lines.append("}")
    path = os.path.join(out_dir, package.replace(".", "/"))
    os.makedirs(path, exist_ok=True)
    open(os.path.join(path, "R.java"), "w").write("\n".join(lines) + "\n")


def main():
    aars = [line.split() for line in open(os.path.join(T, "aars", "aars.txt")) if line.startswith("main ")]
    libs_dir = os.path.join(T, "res-libs")
    shutil.rmtree(libs_dir, ignore_errors=True)
    macros = {}
    for _, package, folder, res in aars:
        if res != "-":
            for values in glob.glob(os.path.join(res, "values*/*.xml")):
                macros.update(dict((k, v.strip()) for k, v in
                                   re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(values, encoding="utf-8").read())))
    res_args = ["-S", os.path.join(ROOT, "src/main/res")]
    for _, package, folder, res in aars:
        if res != "-":
            dest = os.path.join(libs_dir, package)
            copy_library_res(res, dest, macros)
            if os.path.isdir(dest):
                res_args += ["-S", dest]
    r_dir = os.path.join(T, "r")
    os.makedirs(r_dir, exist_ok=True)
    subprocess.run(["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                    "--min-sdk-version", "21", "--target-sdk-version", "34",
                    "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
                    "-F", os.path.join(T, "resources.ap_"), "-m", "-J", r_dir, "--output-text-symbols", r_dir] + res_args, check=True)
    merged = read_symbols(os.path.join(r_dir, "R.txt"))
    check_app_r(merged)
    out_dir = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(out_dir, ignore_errors=True)
    done = set()
    for _, package, folder, res in aars:
        rtxt = os.path.join(folder, "R.txt")
        if package not in done and package != APP_PACKAGE and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            write_library_r(package, rtxt, merged, out_dir)
            done.add(package)
    config_dir = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
