#!/usr/bin/env python3
"""Make AAR res/ folders digestible for Debian's aapt (Android 10 / API 29).

usage: sanitize-res.py <framework-attrs.txt> <max-api> <out-root> <aar-dir>...
For every <aar-dir>/res writes <out-root>/<name>/res with:
  * folders qualified -vNN with NN > max-api dropped (their styles name
    android: attributes the API-29 framework does not have);
  * <dimen>30%</dimen> rewritten <item type="dimen">30%</item> (aapt1);
  * <id name="x"/> rewritten to <item type="id" name="x"/> (aapt1 knows no <id>);
  * <macro> (aapt2, API 31+) removed and every @macro/x replaced by its value;
  * duplicate <attr> inside one <declare-styleable> dropped, and format= on
    android: attrs there removed (aapt1 reads both as redefinitions);
  * "@id/x" in XML files written "@+id/x" (aapt1 wants ids defined first);
  * android:X attributes unknown to the framework: style <item>s and XML
    attributes dropped; inside <declare-styleable> renamed to a local attr
    aaptcompat_android_X (fix-r.py later adds the R.styleable alias the library
    expects, so its code finds an index that simply never has a value).
"""
import os, re, shutil, sys

fw = set(l.strip() for l in open(sys.argv[1]) if l.strip())
max_api = int(sys.argv[2])
out_root = sys.argv[3]
aars = sys.argv[4:]

def too_new(dirname):
    m = re.search(r'-v(\d+)$', dirname)
    return m is not None and int(m.group(1)) > max_api

# pass 1: collect macros from all libraries
macros = {}
mre = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
for aar in aars:
    res = os.path.join(aar, 'res')
    for d in (os.listdir(res) if os.path.isdir(res) else []):
        if d.startswith('values'):
            for f in os.listdir(os.path.join(res, d)):
                if f.endswith('.xml'):
                    for n, v in mre.findall(open(os.path.join(res, d, f), encoding='utf-8').read()):
                        macros[n] = v.strip()

def expand(v, depth=0):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: expand(macros.get(m.group(1), m.group(0)), depth + 1) if depth < 10 else m.group(0), v)

unknown = lambda name: name not in fw

def fix_styleable(block):
    seen = set()
    def one(m):
        name = m.group(1)
        if name in seen:
            return ''
        seen.add(name)
        if name.startswith('android:'):
            if unknown(name[8:]):
                return '<attr name="aaptcompat_android_%s" format="reference|string|integer|float|boolean|color|dimension|fraction"/>' % name[8:]
            # aapt1 takes a format on a framework attr for a redefinition
            return '<attr name="%s"/>' % name
        return m.group(0)
    return re.sub(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', one, block, flags=re.S)

def fix_values(t):
    t = mre.sub('', t)
    t = expand(t)
    t = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
    # aapt1 takes a fraction only as <item type="dimen">
    t = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([0-9.]+%p?)\s*</dimen>', r'<item name="\1" type="dimen">\2</item>', t)
    t = re.sub(r'<declare-styleable\b.*?</declare-styleable>', lambda m: fix_styleable(m.group(0)), t, flags=re.S)
    # style items for attributes the framework lacks
    t = re.sub(r'<item\s+name="android:([A-Za-z0-9_]+)"[^>]*?(?:/>|>.*?</item>)',
               lambda m: '' if unknown(m.group(1)) else m.group(0), t, flags=re.S)
    return t

def fix_xml(t):
    t = expand(t)
    # aapt2 accepts @id/x before (or without) a definition, aapt1 wants @+id/x
    t = re.sub(r'"@id/', '"@+id/', t)
    # attributes android:X="..." the framework lacks
    return re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"',
                  lambda m: '' if unknown(m.group(1)) else m.group(0), t)

stats = {'dirs_dropped': 0, 'files': 0}
for aar in aars:
    res = os.path.join(aar, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    out = os.path.join(out_root, os.path.basename(os.path.normpath(aar)), 'res')
    shutil.rmtree(out, ignore_errors=True)
    for d in sorted(os.listdir(res)):
        if too_new(d):
            stats['dirs_dropped'] += 1
            continue
        os.makedirs(os.path.join(out, d), exist_ok=True)
        for f in os.listdir(os.path.join(res, d)):
            src, dst = os.path.join(res, d, f), os.path.join(out, d, f)
            if f.endswith('.xml'):
                t = open(src, encoding='utf-8').read()
                t = fix_values(t) if d.startswith('values') else fix_xml(t)
                open(dst, 'w', encoding='utf-8').write(t)
                stats['files'] += 1
            else:
                shutil.copyfile(src, dst)
print('sanitize-res: %d libraries, %d xml files, %d -vNN folders dropped, %d macros inlined'
      % (len(aars), stats['files'], stats['dirs_dropped'], len(macros)))
