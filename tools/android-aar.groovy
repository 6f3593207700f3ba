// Android resource/AAR step, run by gmavenplus in generate-sources (after Maven has resolved
// the project's dependencies, all scopes):
//  1. unpack every resolved AAR (any scope) to target/aar/<g>-<a>-<v>/
//  2. point that Maven artifact at its classes.jar (merged with libs/*.jar if any) and mark it
//     "added to class path", so compiler, kotlinc and surefire see it in its own scope
//  3. run aapt once over src/main/res + every AAR's res/ -> R.java for the app package and for
//     every AAR package, plus a resources apk for Robolectric
//  4. write com/android/tools/test_config.properties into target/test-classes
//  5. link the source roots, less the files pom.xml leaves out, into target/sources
//  6. make the shop server stand-in's key store and the trust store the tests' JVM uses
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def props = project.properties
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar')
File genMain = new File(target, 'generated-sources/aapt')
File genTest = new File(target, 'generated-test-sources/aapt')
File apk = new File(target, 'robolectric/resources.ap_')
File testConfig = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
File manifest = new File(props['android.manifest'])
File appRes = new File(props['android.res'])
File appAssets = new File(props['android.assets'])
String appPackage = props['android.package']
String aapt = props['aapt.executable'] ?: 'aapt'
File framework = new File(props['aapt.framework'])

if (!framework.isFile()) {
    throw new IllegalStateException("${framework} missing: apt-get install aapt android-framework-res")
}

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { ZipEntry e ->
            File out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad entry ${e.name}")
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
        }
    }
}

def mergeJars = { List<File> jars, File dest ->
    def seen = new HashSet<String>()
    new ZipOutputStream(dest.newOutputStream()).withCloseable { zos ->
        jars.each { File j ->
            new ZipFile(j).withCloseable { zf ->
                zf.entries().each { ZipEntry e ->
                    if (e.directory || !seen.add(e.name)) return
                    zos.putNextEntry(new ZipEntry(e.name))
                    zf.getInputStream(e).withCloseable { zos << it }
                    zos.closeEntry()
                }
            }
        }
    }
}

int frameworkApi = (props['aapt.frameworkApi'] ?: '29') as int

// Names (type -> set of names) that framework-res.apk defines, to spot framework attrs/resources newer than it.
Map<String, Set<String>> fw = [:].withDefault { new HashSet<String>() }
def dump = new ProcessBuilder(aapt, 'dump', 'resources', framework.path).redirectErrorStream(true).start()
dump.inputStream.eachLine { String line ->
    def m = line =~ /spec resource 0x[0-9a-f]+ android:([a-z]+)\/([A-Za-z0-9_.]+):/
    if (m.find()) fw[m.group(1)] << m.group(2)
}
dump.waitFor()
if (fw['attr'].size() < 1000) throw new IllegalStateException("could not read attrs of ${framework}")
def known = { String type, String name -> fw[type].contains(name) }

// AAR res/ is written for aapt2 and API > 29; rewrite what aapt (v1) with API-29 framework-res rejects.
// Returns the framework attrs that styleables referred to but framework-res lacks (declared later as app attrs).
def patchForAapt1 = { File res ->
    Set<String> missingAttrs = new TreeSet<String>()
    if (!res.isDirectory()) return missingAttrs
    // drop res/<type>-vNN dirs newer than framework-res: they reference framework attrs/resources aapt can't see
    res.listFiles().findAll { File d ->
        def m = d.name =~ /-v(\d+)(?:-|$)/
        d.isDirectory() && m.find() && (m.group(1) as int) > frameworkApi
    }.each { it.deleteDir() }
    // aapt2 <macro name="m">value</macro>, used as @macro/m: inline the values, drop the declarations
    Map<String, String> macros = [:]
    res.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
        if (!f.name.endsWith('.xml') || !f.parentFile.name.startsWith('values')) return
        String s = f.getText('UTF-8')
        if (!s.contains('<macro')) return
        (s =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/).each { all, name, value -> macros[name] = value.trim() }
        f.setText(s.replaceAll(/(?s)\s*<macro\s+name="[^"]+"\s*>.*?<\/macro>/, '').replaceAll(/(?s)\s*<macro\s+name="[^"]+"\s*\/>/, ''), 'UTF-8')
    }
    def expandMacros = { String s ->
        for (int i = 0; i < 10 && s.contains('@macro/'); i++) {
            s = s.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, name -> macros.containsKey(name) ? macros[name] : all }
        }
        s
    }
    res.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
        if (!f.name.endsWith('.xml')) return
        String s = f.getText('UTF-8')
        String t = macros ? expandMacros(s) : s
        // references to framework resources that API 29 lacks: point them at an old one of the same type
        t = t.replaceAll(/([@?])android:(attr|color|dimen|drawable|string|style|integer|bool)\/([A-Za-z0-9_.]+)/) { all, sig, type, name ->
            if (known(type, name)) return all
            def fallback = [attr: 'colorAccent', color: 'transparent', dimen: 'app_icon_size', drawable: 'screen_background_light_transparent',
                            string: 'ok', style: 'Widget', integer: 'config_shortAnimTime', bool: 'config_showNavigationBar'][type]
            "${sig}android:${type}/${fallback}"
        }
        if (!f.parentFile.name.startsWith('values')) {
            // aapt2 allows a forward @id/x to an id declared later in the file; aapt wants @+id/x
            t = t.replaceAll(/="@id\//, '="@+id/')
            // XML attributes android:x that API 29 does not know: drop them
            t = t.replaceAll(/\s+android:([A-Za-z0-9_]+)="[^"]*"/) { all, name -> known('attr', name) ? all : '' }
        } else {
            // <id name="x"/>  ->  <item type="id" name="x"/>
            t = t.replaceAll(/<id\s+name=("[^"]*")\s*\/>/, '<item type="id" name=$1/>')
            // aapt2 takes fractions in <dimen>; aapt wants an explicit format
            t = t.replaceAll(/<dimen\s+name=("[^"]*")\s*>\s*(-?[0-9.]+%p?)\s*<\/dimen>/, '<item name=$1 type="dimen" format="fraction">$2</item>')
            // a styleable may not re-give a format to a framework attr: <attr format=".." name="android:x"/>
            t = t.replaceAll(/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*\bname="android:[^"]*")/, '$1$2')
            t = t.replaceAll(/(<attr\b[^>]*\bname="android:[^"]*"[^>]*?)\s+format="[^"]*"/, '$1')
            // style items setting framework attrs newer than API 29: drop them
            t = t.replaceAll(/(?s)\s*<item\s+name="android:([A-Za-z0-9_]+)"\s*>.*?<\/item>/) { all, name -> known('attr', name) ? all : '' }
            // styleable entries for such attrs: keep the R.styleable.X_android_y field by using an app attr "android_y"
            t = t.replaceAll(/<attr\s+name="android:([A-Za-z0-9_]+)"\s*\/>/) { all, name ->
                if (known('attr', name)) return all
                missingAttrs << name
                "<attr name=\"android_${name}\"/>"
            }
        }
        if (t != s) f.setText(t, 'UTF-8')
    }
    return missingAttrs
}

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.extension = 'jar'
jarHandler.language = 'java'

String stampText = 'aapt1-patch-v3'   // bump when patchForAapt1 changes
def libs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File aarFile = a.file
    File dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    File stamp = new File(dir, '.unpacked')
    if (!stamp.isFile() || stamp.text != stampText || stamp.lastModified() < aarFile.lastModified()) {
        dir.deleteDir(); dir.mkdirs()
        unzip(aarFile, dir)
        new File(dir, 'aapt-missing-attrs.txt').text = patchForAapt1(new File(dir, 'res')).join('\n')
        stamp.text = stampText
    }
    File classes = new File(dir, 'classes.jar')
    List<File> extra = (new File(dir, 'libs').listFiles() ?: []).findAll { it.name.endsWith('.jar') }.sort()
    File cp = classes
    if (!extra.isEmpty() || !classes.isFile()) {
        cp = new File(dir, 'classes-all.jar')
        if (!cp.isFile()) mergeJars(([classes] + extra).findAll { it.isFile() }, cp)
    }
    a.file = cp
    a.artifactHandler = jarHandler

    File mf = new File(dir, 'AndroidManifest.xml')
    String pkg = mf.isFile() ? new groovy.xml.XmlSlurper(false, false).parse(mf).'@package'.text() : ''
    File res = new File(dir, 'res')
    File rtxt = new File(dir, 'R.txt')
    boolean hasRes = res.isDirectory() && res.list().length > 0
    boolean wantsR = hasRes || (rtxt.isFile() && rtxt.length() > 0)
    libs << [id: "${a.groupId}:${a.artifactId}:${a.version}", dir: dir, pkg: pkg, res: hasRes ? res : null,
             wantsR: wantsR && pkg, test: a.scope == 'test']
}

// --- aapt ---------------------------------------------------------------------------------
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', framework.path]
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
libs.findAll { it.res }.each { cmd += ['-S', it.res.path] }
if (appAssets.isDirectory()) cmd += ['-A', appAssets.path]
// app-level declarations of the framework attrs (newer than framework-res) that AAR styleables name
Set<String> missing = new TreeSet<String>()
libs.each { File m = new File(it.dir, 'aapt-missing-attrs.txt'); if (m.isFile()) missing.addAll(m.readLines().findAll { it }) }
File compatRes = new File(target, 'aapt-compat-res')
compatRes.deleteDir()
if (missing) {
    new File(compatRes, 'values').mkdirs()
    new File(compatRes, 'values/aapt-compat-attrs.xml').text = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
        missing.collect { "    <attr name=\"android_${it}\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>" }.join('\n') +
        '\n</resources>\n'
    cmd += ['-S', compatRes.path]
    log.info("aapt: framework attrs newer than API ${frameworkApi} declared as app attrs: ${missing}")
}
def mainPkgs = libs.findAll { it.wantsR && !it.test }*.pkg.unique() - [appPackage]
def testPkgs = libs.findAll { it.wantsR && it.test }*.pkg.unique() - mainPkgs - [appPackage]
def extra = mainPkgs + testPkgs
if (extra) cmd += ['--extra-packages', extra.join(':')]
File rOut = new File(target, 'aapt-r')
[rOut, genMain, genTest].each { it.deleteDir(); it.mkdirs() }
apk.parentFile.mkdirs()
cmd += ['-J', rOut.path, '-F', apk.path]

log.info("aapt: ${libs.count { it.res }} AAR res dirs, R for ${appPackage} + ${extra.size()} AAR packages")
log.debug(cmd.join(' '))
new File(target, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def output = proc.inputStream.text
int rc = proc.waitFor()
if (rc != 0) {
    log.error(output)
    throw new IllegalStateException("aapt failed (exit ${rc}); command in target/aapt-command.txt")
}
if (output.trim()) log.debug(output)

// R.java of test-scope-only AARs go to test sources
rOut.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
    String rel = rOut.toPath().relativize(f.toPath()).toString()
    String pkg = new File(rel).parent.replace(File.separatorChar, '.' as char)
    File dest = new File(testPkgs.contains(pkg) ? genTest : genMain, rel)
    dest.parentFile.mkdirs()
    f.renameTo(dest)
}
project.addCompileSourceRoot(genMain.path)

// --- source roots less sources.leftOut ------------------------------------------------------
// Kotlin and javac both read target/sources: a tree of links to every source file of the roots
// named in sources.roots except those that sources.leftOut names (a path, or a folder ending in /).
File basedir = project.basedir
List<String> leftOut = (props['sources.leftOut'] ?: '').readLines()*.trim().findAll { it }.collect { it.split(/\s+/)[0] }
File linked = new File(target, 'sources')
linked.deleteDir()
(props['sources.roots'] ?: 'src/main/java').split(/\s+/).each { String rootName ->
    File root = new File(basedir, rootName)
    if (!root.isDirectory()) return
    root.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
        if (!(f.name.endsWith('.java') || f.name.endsWith('.kt'))) return
        String rel = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/' as char)
        if (leftOut.any { it.endsWith('/') ? rel.startsWith(it) : rel == it }) return
        File link = new File(linked, rel)
        link.parentFile.mkdirs()
        java.nio.file.Files.createSymbolicLink(link.toPath(), f.toPath().toAbsolutePath())
    }
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(linked.path)
project.addCompileSourceRoot(genMain.path)
project.addTestCompileSourceRoot(genTest.path)

// --- key store of the shop server stand-in (stubs/shopserver) and the trust store the JVM uses for it
File keys = new File(target, 'shop-server')
File serverKeys = new File(keys, 'server.p12')
File trustKeys = new File(keys, 'trust.p12')
if (!serverKeys.isFile() || !trustKeys.isFile()) {
    keys.deleteDir(); keys.mkdirs()
    String keytool = new File(System.getProperty('java.home'), 'bin/keytool').path
    def run = { List<String> c ->
        def pr = new ProcessBuilder(c).redirectErrorStream(true).start()
        String out = pr.inputStream.text
        if (pr.waitFor() != 0) throw new IllegalStateException("keytool failed: ${out}")
    }
    File cert = new File(keys, 'server.cer')
    run([keytool, '-genkeypair', '-alias', 'shop', '-keyalg', 'RSA', '-keysize', '2048', '-validity', '3650',
         '-dname', 'CN=127.0.0.1', '-ext', 'SAN=ip:127.0.0.1,dns:localhost', '-storetype', 'PKCS12',
         '-keystore', serverKeys.path, '-storepass', 'changeit', '-keypass', 'changeit'])
    run([keytool, '-exportcert', '-alias', 'shop', '-keystore', serverKeys.path, '-storepass', 'changeit', '-file', cert.path])
    run([keytool, '-importcert', '-noprompt', '-alias', 'shop', '-file', cert.path, '-storetype', 'PKCS12',
         '-keystore', trustKeys.path, '-storepass', 'changeit'])
}

// --- Robolectric binary-resources configuration -------------------------------------------
testConfig.parentFile.mkdirs()
def p = new Properties()
p['android_merged_manifest'] = manifest.absolutePath
p['android_resource_apk'] = apk.absolutePath
p['android_custom_package'] = appPackage
testConfig.withWriter('UTF-8') { p.store(it, 'generated by tools/android-aar.groovy') }
