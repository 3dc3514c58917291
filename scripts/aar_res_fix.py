"""Rewrites AAR resources into the forms that Debian's aapt (API 29) reads: <id> tags as <item type="id">,
no <macro>, each attribute once per styleable, and no resource folders or attributes newer than its framework."""
import os, re, sys, shutil

NEWER = re.compile(r'-v(3[0-9])\b')
root = sys.argv[1]
MACROS = {}
for name in os.listdir(root):
    for d in ('values',):
        p = os.path.join(root, name, 'res', d, 'values.xml')
        if os.path.exists(p):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding='utf-8').read()):
                MACROS[m.group(1)] = m.group(2).strip()
for name in os.listdir(root):
    res = os.path.join(root, name, 'res')
    if not os.path.isdir(res) or os.path.exists(res + '.fixed'):
        continue
    for d in os.listdir(res):
        if NEWER.search(d):
            shutil.rmtree(os.path.join(res, d))
            continue
        for f in os.listdir(os.path.join(res, d)):
            p = os.path.join(res, d, f)
            if not f.endswith('.xml'):
                continue
            s = open(p, encoding='utf-8').read()
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            t = re.sub(r'<macro\b[^>]*?(/>|>.*?</macro>)', '', t, flags=re.S)
            t = re.sub(r'\s+android:lStar="[^"]*"', '', t)
            # androidx.core reads R.styleable.<name>_android_lStar: keep the field, as an attribute of its own
            t = re.sub(r'<attr name="android:lStar"\s*/>', '<attr format="float" name="android_lStar"/>', t)
            for _ in range(3):
                t = re.sub(r'@macro/([\w.]+)', lambda m: MACROS.get(m.group(1), m.group(0)), t)
            t = re.sub(r'<attr\b[^>]*\bname="android:[^"]+"[^>]*>',
                       lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), t)
            t = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                       r'<item type="dimen" name="\1" format="fraction">\2</item>', t)
            t = re.sub(r'<dimen name="([^"]+)">([\d.]+)</dimen>',
                       r'<item type="dimen" name="\1" format="float">\2</item>', t)
            if d.startswith('layout'):
                t = t.replace('"@id/', '"@+id/')

            def dedupe(m):
                seen = set()
                def one(a):
                    n = a.group(1)
                    if n in seen:
                        return ''
                    seen.add(n)
                    return a.group(0)
                return re.sub(r'<attr name="([^"]+)"[^>]*?(/>|>.*?</attr>)', one, m.group(0), flags=re.S)
            t = re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe, t, flags=re.S)
            if t != s:
                open(p, 'w', encoding='utf-8').write(t)
    open(res + '.fixed', 'w').close()
