#!/usr/bin/env python3
"""Pre-step of the Maven build: Maven puts no AAR on a class path, so this fetches the pinned Android
dependency list (tools/android-deps.txt, resolved once Gradle-style: highest version wins), unpacks the AARs,
merges their classes into one jar for main and one for tests, and installs both as local artifacts
(local.android:android-libs / android-test-libs) whose poms list the plain jars. It also writes
target/aars/aars.txt (package and res/ folder of each AAR) for the resource step (tools/android-res.py).
Run by build.sh; skipped when the list has not changed since the last run."""
import hashlib, os, shutil, subprocess, sys, zipfile, re

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, "tools", "android-deps.txt")
WORK = os.path.join(ROOT, "target", "aars")
M2 = os.path.expanduser("~/.m2/repository/local/android")


def read_list():
    rows = []
    for line in open(LIST):
        line = line.strip()
        if line and not line.startswith("#"):
            scope, coord, kind = line.split()
            g, a, v = coord.split(":")
            rows.append((scope, g, a, v, kind))
    return rows


def dep_xml(g, a, v, kind, scope="compile"):
    typ = "<type>aar</type>" if kind == "aar" else ""
    return (f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}"
            f"<scope>{scope}</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
            f"</exclusion></exclusions></dependency>")


def pom(artifact, deps):
    return ("<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><modelVersion>4.0.0</modelVersion>"
            f"<groupId>local.android</groupId><artifactId>{artifact}</artifactId><version>1</version>"
            f"<packaging>jar</packaging><dependencies>{''.join(deps)}</dependencies></project>\n")


def main():
    rows = read_list()
    digest = hashlib.sha1(open(LIST, "rb").read() + open(__file__, "rb").read()).hexdigest()
    stamp = os.path.join(WORK, "stamp")
    if (os.path.exists(stamp) and open(stamp).read() == digest
            and os.path.exists(os.path.join(M2, "android-test-libs", "1", "android-test-libs-1.jar"))):
        return
    shutil.rmtree(WORK, ignore_errors=True)
    os.makedirs(os.path.join(WORK, "files"))
    fetch_pom = os.path.join(WORK, "fetch-pom.xml")
    with open(fetch_pom, "w") as f:
        f.write(pom("fetch", [dep_xml(g, a, v, k) for s, g, a, v, k in rows]))
    mvn = ["mvn", "-B", "-q", "-f", fetch_pom]
    subprocess.run(mvn + ["dependency:copy-dependencies", "-Dmdep.prependGroupId=true",
                          "-DoutputDirectory=" + os.path.join(WORK, "files")], check=True)
    jars = {"main": [], "test": []}
    plain = {"main": [], "test": []}
    listing = []
    for scope, g, a, v, kind in rows:
        if kind == "jar":
            plain[scope].append(dep_xml(g, a, v, kind))
            continue
        aar = os.path.join(WORK, "files", f"{g}.{a}-{v}.aar")
        out = os.path.join(WORK, f"{g}.{a}")
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        libs = os.path.join(out, "libs")
        for name in ["classes.jar"] + ["libs/" + n for n in (sorted(os.listdir(libs)) if os.path.isdir(libs) else [])]:
            if os.path.exists(os.path.join(out, name)):
                jars[scope].append(os.path.join(out, name))
        manifest = open(os.path.join(out, "AndroidManifest.xml")).read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(out, "res")
        # the pre-AndroidX support libraries are only there for classes; their res/ clashes with AndroidX's
        if g == "com.android.support" or g.startswith("android.arch."):
            res = "-"
        listing.append(f"{scope} {package} {out} {res if os.path.isdir(res) else '-'}")
    with open(os.path.join(WORK, "aars.txt"), "w") as f:
        f.write("\n".join(listing) + "\n")
    for scope, artifact in (("main", "android-libs"), ("test", "android-test-libs")):
        merged = os.path.join(WORK, artifact + ".jar")
        seen = set()
        with zipfile.ZipFile(merged, "w", zipfile.ZIP_DEFLATED) as zout:
            for jar in jars[scope]:
                with zipfile.ZipFile(jar) as zin:
                    for item in zin.infolist():
                        if item.filename in seen or item.filename.startswith("META-INF/") and (
                                item.filename.endswith(".SF") or item.filename.endswith(".RSA")):
                            continue
                        seen.add(item.filename)
                        zout.writestr(item, zin.read(item.filename))
        pom_file = os.path.join(WORK, artifact + ".pom")
        with open(pom_file, "w") as f:
            f.write(pom(artifact, plain[scope]))
        subprocess.run(["mvn", "-B", "-q", "install:install-file", "-Dfile=" + merged, "-DpomFile=" + pom_file],
                       check=True)
    with open(stamp, "w") as f:
        f.write(digest)


if __name__ == "__main__":
    main()
