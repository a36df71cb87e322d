#!/usr/bin/env python3
"""Prepares a build in the build folder given as the argument (Maven runs it in generate-sources).

1. Puts the classes of each AAR (copied to BUILD/aar, or BUILD/test-aar for the tests' own, by
   maven-dependency-plugin) into BUILD/aar-classes or BUILD/test-aar-classes, which pom.xml adds to the
   class paths.
2. Links the resources with Debian's aapt2 against the framework in BUILD/tools/framework.jar:
   R for im.actor.sdk and for every library package, and BUILD/resources.ap_ (with src/main/assets)
   for Robolectric.
3. Generates the view binding of every layout whose binding is not checked in.
4. Lays out the sources to compile in BUILD/src: src/main/java but what build/pending-sources.txt names
   (a generated binding named there is not generated), and the stand-ins in stubs/.
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target'))
JAVA = os.path.join(ROOT, 'src', 'main', 'java')
RES = os.path.join(ROOT, 'src', 'main', 'res')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
STUBS = os.path.join(ROOT, 'stubs')
ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
PACKAGE = 'im.actor.sdk'
SRC = os.path.join(BUILD, 'src')
ANDROID = '{http://schemas.android.com/apk/res/android}'


def unpack_aars():
    """Returns (name, res folder, manifest package) of each AAR; unpacks each once. The AARs that
    only the tests use (BUILD/test-aar) give classes to the tests and no resources."""
    aars = []
    for kind, classes in (('aar', 'aar-classes'), ('test-aar', 'test-aar-classes')):
        folder = os.path.join(BUILD, kind)
        for name in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            if not name.endswith('.aar'):
                continue
            out = os.path.join(folder, name[:-4])
            if not os.path.isdir(out):
                with zipfile.ZipFile(os.path.join(folder, name)) as z:
                    z.extractall(out)
                jars = [os.path.join(out, 'classes.jar')]
                libs = os.path.join(out, 'libs')
                if os.path.isdir(libs):
                    jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
                for jar in jars:
                    if os.path.isfile(jar):
                        with zipfile.ZipFile(jar) as z:
                            z.extractall(os.path.join(BUILD, classes), [
                                n for n in z.namelist() if n.endswith('.kotlin_module') or (
                                    n.endswith('.class') and not n.startswith('META-INF/') and 'module-info' not in n)])
            if kind == 'aar':
                package = ET.parse(os.path.join(out, 'AndroidManifest.xml')).getroot().get('package')
                aars.append((name[:-4], os.path.join(out, 'res'), package))
    return aars


def link_resources(aars):
    compiled = os.path.join(BUILD, 'res')
    os.makedirs(compiled, exist_ok=True)
    zips = []
    for name, res, _ in aars:
        # androidx.media's notification styles crash Debian's aapt2 link; no screen here uses them
        if os.path.isdir(res) and os.listdir(res) and not name.startswith('media-'):
            z = os.path.join(compiled, name + '.zip')
            if not os.path.isfile(z):
                subprocess.run(['aapt2', 'compile', '--dir', res, '-o', z], check=True)
            zips.append(z)
    app = os.path.join(compiled, 'app.zip')
    if os.path.isdir(RES):
        if os.path.exists(app):
            os.remove(app)
        subprocess.run(['aapt2', 'compile', '--dir', RES, '-o', app], check=True)
        zips.append(app)
    packages = sorted({p for n, _, p in aars if p and p != PACKAGE and not n.startswith('media-')})
    cmd = ['aapt2', 'link', '-I', os.path.join(BUILD, 'tools', 'framework.jar'), '--manifest', MANIFEST,
           '--auto-add-overlay', '--java', SRC, '--extra-packages', ':'.join(packages),
           '-o', os.path.join(BUILD, 'resources.ap_')]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    for z in zips:
        cmd += ['-R', z]
    subprocess.run(cmd, check=True)
    config = os.path.join(BUILD, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (os.path.join(BUILD, 'resources.ap_'), MANIFEST, PACKAGE))


def camel(name, upper=False):
    parts = [p for p in re.split(r'_+', name) if p]
    text = ''.join(p[:1].upper() + p[1:] for p in parts)
    return text if upper else text[:1].lower() + text[1:]


VIEW_PACKAGES = {'View': 'android.view', 'ViewStub': 'android.view', 'SurfaceView': 'android.view',
                 'TextureView': 'android.view', 'WebView': 'android.webkit'}


def view_type(tag):
    return tag if '.' in tag else VIEW_PACKAGES.get(tag, 'android.widget') + '.' + tag


def generate_binding(layout, path):
    """Writes the binding of one layout, in the shape of the checked-in ones."""
    cls = camel(layout, True) + 'Binding'
    root = ET.parse(path).getroot()
    root_type = view_type(root.tag)
    fields = []  # (name, type, id, include)
    seen = set()
    root_id = None
    for element in root.iter():
        ident = element.get(ANDROID + 'id', '')
        if not ident.startswith(('@+id/', '@id/')):
            continue
        ident = ident.split('/', 1)[1]
        if ident in seen:
            continue
        seen.add(ident)
        include = element.tag == 'include'
        if include:
            kind = camel(element.get('layout').split('/', 1)[1], True) + 'Binding'
        else:
            kind = view_type(element.tag if element.tag != 'view' else element.get('class'))
        if element is root:
            root_id = ident
        fields.append((camel(ident), kind, ident, include))

    simple = {}
    for kind in [root_type] + [f[1] for f in fields if not f[3]]:
        simple.setdefault(kind.rsplit('.', 1)[-1], set()).add(kind)
    imports = {'android.view.LayoutInflater', 'android.view.View', 'android.view.ViewGroup',
               'androidx.annotation.NonNull', 'androidx.annotation.Nullable', 'androidx.viewbinding.ViewBinding',
               PACKAGE + '.R'}

    def short(kind):
        if '.' not in kind:
            return kind
        name = kind.rsplit('.', 1)[-1]
        if len(simple.get(name, ())) > 1:
            return kind
        imports.add(kind)
        return name

    rt = short(root_type)
    ftypes = [(n, short(k), i, inc) for n, k, i, inc in fields]
    # a view whose id is rootView takes that name; the root then goes by rootView_
    rv = 'rootView_' if any(n == 'rootView' for n, _, _, _ in ftypes) else 'rootView'
    lookups = [f for f in ftypes if f[2] != root_id]
    if lookups:
        imports.add('androidx.viewbinding.ViewBindings')
    out = []
    out.append('  @NonNull\n  private final %s %s;\n' % (rt, rv))
    for n, k, _, _ in ftypes:
        out.append('  @NonNull\n  public final %s %s;\n' % (k, n))
    params = ['@NonNull %s %s' % (rt, rv)] + ['@NonNull %s %s' % (k, n) for n, k, _, _ in ftypes]
    out.append('  private %s(%s) {\n    this.%s = %s;\n%s  }\n' % (
        cls, ', '.join(params), rv, rv, ''.join('    this.%s = %s;\n' % (n, n) for n, _, _, _ in ftypes)))
    out.append('  @Override\n  @NonNull\n  public %s getRoot() {\n    return %s;\n  }\n' % (rt, rv))
    out.append('  @NonNull\n  public static %s inflate(@NonNull LayoutInflater inflater) {\n'
               '    return inflate(inflater, null, false);\n  }\n' % cls)
    out.append('  @NonNull\n  public static %s inflate(@NonNull LayoutInflater inflater,\n'
               '      @Nullable ViewGroup parent, boolean attachToParent) {\n'
               '    View root = inflater.inflate(R.layout.%s, parent, false);\n'
               '    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n'
               % (cls, layout))
    args = ', '.join(['(%s) %s' % (rt, rv)] + [n for n, _, _, _ in ftypes])
    body = []
    if lookups:
        body.append('    int id;\n    missingId: {\n')
        for n, k, i, inc in ftypes:
            if i == root_id:
                body.append('      %s %s = (%s) %s;\n' % (k, n, k, rv))
                continue
            target = 'View %s_' % n if inc else '%s %s' % (k, n)
            var = n + '_' if inc else n
            body.append('      %s = ViewBindings.findChildViewById(%s, R.id.%s);\n'
                        '      if (%s == null) {\n        id = R.id.%s;\n        break missingId;\n      }\n'
                        % (target, rv, i, var, i))
            if inc:
                body.append('      %s %s = %s.bind(%s);\n' % (k, n, k, var))
        body.append('      return new %s(%s);\n    }\n' % (cls, args))
        body.append('    String missingId = %s.getResources().getResourceName(id);\n'
                    '    throw new NullPointerException("Missing required view with ID: ".concat(missingId));\n' % rv)
    else:
        body.append('    if (%s == null) {\n      throw new NullPointerException("rootView");\n    }\n' % rv)
        for n, k, i, _ in ftypes:
            body.append('    %s %s = (%s) %s;\n' % (k, n, k, rv))
        body.append('    return new %s(%s);\n' % (cls, args))
    out.append('  @NonNull\n  public static %s bind(@NonNull View %s) {\n%s  }\n' % (cls, rv, ''.join(body)))
    text = 'package %s.databinding;\n\n%s\n\n/** Generated by build/prepare.py from R.layout.%s. */\npublic final class %s implements ViewBinding {\n%s}\n' % (
        PACKAGE, '\n'.join('import %s;' % i for i in sorted(imports)), layout, cls, '\n'.join(out))
    folder = os.path.join(SRC, *PACKAGE.split('.'), 'databinding')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, cls + '.java'), 'w') as f:
        f.write(text)
    return cls


def generate_bindings(skip=()):
    """Generates the bindings not checked in, but those named in skip (paths under src/main/java)."""
    layouts = os.path.join(RES, 'layout')
    checked_in = os.path.join(JAVA, *PACKAGE.split('.'), 'databinding')
    if not os.path.isdir(layouts):
        return
    for name in sorted(os.listdir(layouts)):
        layout = name[:-4]
        cls = camel(layout, True) + 'Binding'
        rel = '/'.join(PACKAGE.split('.') + ['databinding', cls + '.java'])
        if name.endswith('.xml') and not os.path.isfile(os.path.join(checked_in, cls + '.java')) and not skipped(rel, skip):
            generate_binding(layout, os.path.join(layouts, name))


def skipped(rel, entries):
    return rel in entries or any(e.endswith('/') and rel.startswith(e) for e in entries)


def pending():
    """The entries of build/pending-sources.txt: files, or folders ending in /."""
    with open(os.path.join(ROOT, 'build', 'pending-sources.txt')) as f:
        return [l.strip() for l in f if l.strip() and not l.startswith('#')]


def lay_out_sources(entries):
    for base in (JAVA, STUBS):
        for folder, _, names in os.walk(base):
            for name in names:
                path = os.path.join(folder, name)
                rel = os.path.relpath(path, base)
                if base == JAVA and skipped(rel, entries):
                    continue
                target = os.path.join(SRC, rel)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                os.symlink(path, target)


def main():
    if os.path.isdir(SRC):
        shutil.rmtree(SRC)
    os.makedirs(SRC)
    entries = pending()
    lay_out_sources(entries)
    link_resources(unpack_aars())
    generate_bindings(entries)


if __name__ == '__main__':
    main()
