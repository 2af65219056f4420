#!/usr/bin/env python3
"""Keeps the build green while parts of src/main/java don't compile yet.

Usage: tools/exclude-broken.py [--tests] [--add] BUILD_LOG [BUILD_LOG ...]
  --add: keep what is left out now; --tests: the same for src/test/kotlin (a test-compile's log)
Reads the compiler errors of a build (mvn -Pall compile, or a default one), takes every source file
with an error, adds every file that refers to a class, object or top-level function of one left out
(transitively), and writes the result as the exclude list of the copy-main-sources execution in
pom.xml (between the excluded:begin/end markers) and as README.md's "Left out" section.
Run it again after each build until the default build compiles: `mvn -B compile`."""
import os, re, sys
from collections import defaultdict

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TESTS = len(sys.argv) > 1 and sys.argv[1] == '--tests'
SRC = os.path.join(ROOT, 'src', 'test', 'kotlin') if TESTS else os.path.join(ROOT, 'src', 'main', 'java')
BLOCK = 'test-excluded' if TESTS else 'excluded'
MARKERS = ('/src-test/', '/src/test/kotlin/') if TESTS else ('/src-main/', '/src/main/java/')
README_BLOCK = 'tests-left-out' if TESTS else 'left-out'
ERR = re.compile(r'^\[ERROR\] (?:e: )?(?:file://)?(\S+?\.(?:kt|java))(?::\[(\d+),(\d+)\]|: \((\d+), (\d+)\)|:(\d+):)?\s*(.*)$')


def sources():
    out = {}
    for root, _, files in os.walk(SRC):
        for f in files:
            if f.endswith(('.kt', '.java')):
                p = os.path.relpath(os.path.join(root, f), SRC)
                out[p] = open(os.path.join(root, f), encoding='utf-8', errors='ignore').read()
    return out


def declared(text):
    pkg = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
    pkg = pkg.group(1) if pkg else ''
    names = set(re.findall(r'^(?:[ \t]*(?:@\w+(?:\([^)]*\))?\s+)*(?:(?:public|internal|private|protected|open|'
                           r'abstract|final|sealed|data|enum|annotation|inner|static|inline|value)\s+)*)'
                           r'(?:class|interface|object|typealias|@interface|enum)\s+(\w+)', text, re.M))
    names |= set(re.findall(r'^(?:(?:public|internal|inline)\s+)*fun\s+(?:<[^>]*>\s*)?(?:[\w.<>?, ]+\.)?(\w+)\s*\(',
                            text, re.M))
    names |= set(re.findall(r'^(?:(?:public|internal|const|lateinit)\s+)*va[lr]\s+(?:[\w.<>?, ]+\.)?(\w+)', text, re.M))
    return pkg, names


def current_excludes():
    t = open(os.path.join(ROOT, 'pom.xml'), encoding='utf-8').read()
    t = t[t.index('<!-- %s:begin' % BLOCK):t.index('<!-- %s:end -->' % BLOCK)]
    return re.findall(r'<exclude>([^<]+)</exclude>', t)


def main(logs):
    src = sources()
    errors = {}
    if logs and logs[0] == '--add':   # keep what is left out already (a default build's log)
        logs = logs[1:]
        said = dict(re.findall(r'^- `([^`]+)`: (.*)$', open(os.path.join(ROOT, 'README.md'), encoding='utf-8').read(), re.M))
        for pat in current_excludes():
            for p in src:
                if p == pat or (pat.endswith('/**') and p.startswith(pat[:-2])):
                    errors.setdefault(p, said.get(p, said.get(pat[:-2], 'left out before')))
    for log in logs:
        for line in open(log, encoding='utf-8', errors='ignore'):
            m = ERR.match(line.strip())
            if not m:
                continue
            path = m.group(1)
            for marker in MARKERS:
                if marker in path:
                    rel = path.split(marker, 1)[1]
                    if rel in src:
                        errors.setdefault(rel, m.group(7).strip())
    info = {p: declared(t) for p, t in src.items()}
    # who declares what: (package, name) -> files
    decl = defaultdict(set)
    for p, (pkg, names) in info.items():
        for n in names:
            decl[(pkg, n)].add(p)
    # dependants: file -> files that may use it
    users = defaultdict(set)
    word = re.compile(r'\b[A-Za-z_]\w*\b')
    for p, t in src.items():
        pkg, _ = info[p]
        imports = re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+)(\.\*)?', t, re.M)
        explicit = {}
        wild = {pkg}
        for imp, star in imports:
            if star:
                wild.add(imp)
            else:
                explicit[imp.rsplit('.', 1)[-1]] = imp.rsplit('.', 1)[0]
                wild_parent = imp.rsplit('.', 1)[0]
                explicit.setdefault(imp.rsplit('.', 1)[-1], wild_parent)
        used = set(word.findall(t))
        for n in used:
            cands = set()
            if n in explicit:
                cands |= decl.get((explicit[n], n), set())
                # import of a nested or companion member: the outer class' file
                outer = explicit[n].rsplit('.', 1)
                if len(outer) == 2:
                    cands |= decl.get((outer[0], outer[1]), set())
            for w in wild:
                cands |= decl.get((w, n), set())
            for q in cands:
                if q != p:
                    users[q].add(p)
    out = dict(errors)
    todo = list(errors)
    while todo:
        q = todo.pop()
        for u in users[q]:
            if u not in out:
                out[u] = 'uses ' + os.path.splitext(os.path.basename(q))[0] + ', which is left out'
                todo.append(u)
    # collapse whole folders
    excluded = set(out)
    def all_in(d):
        return all(p in excluded for p in src if p.startswith(d + '/'))
    dirs = sorted({os.path.dirname(p) for p in excluded if os.path.dirname(p)}, key=lambda d: d.count('/'))
    chosen = []
    for d in dirs:
        parts = d.split('/')
        top = None
        for i in range(1, len(parts) + 1):
            cand = '/'.join(parts[:i])
            if all_in(cand):
                top = cand
                break
        if top and top not in chosen and not any(top.startswith(c + '/') for c in chosen):
            chosen.append(top)
    patterns, reasons = [], []
    for c in sorted(chosen):
        n = sum(1 for p in excluded if p.startswith(c + '/'))
        own = sum(1 for p in excluded if p.startswith(c + '/') and p in errors)
        patterns.append(c + '/**')
        reasons.append((c + '/', '%d files: %d with compile errors still to fill, the rest use them' % (n, own)))
    for p in sorted(excluded):
        if not any(p.startswith(c + '/') for c in chosen):
            patterns.append(p)
            reasons.append((p, out[p][:160]))
    write_pom(patterns)
    write_readme(reasons)
    print('%d files with errors, %d left out, %d patterns' % (len(errors), len(excluded), len(patterns)))


def replace_between(text, begin, end, body):
    a = text.index(begin) + len(begin)
    b = text.index(end)
    return text[:a] + body + text[b:]


def write_pom(patterns):
    pom = os.path.join(ROOT, 'pom.xml')
    t = open(pom, encoding='utf-8').read()
    body = '\n' + ''.join('                  <exclude>%s</exclude>\n' % p for p in patterns) + '                  '
    t = replace_between(t, '<!-- %s:begin (written by tools/exclude-broken.py) -->' % BLOCK, '<!-- %s:end -->' % BLOCK, body)
    open(pom, 'w', encoding='utf-8').write(t)


def write_readme(reasons):
    readme = os.path.join(ROOT, 'README.md')
    t = open(readme, encoding='utf-8').read()
    body = '\n' + (''.join('- `%s`: %s\n' % r for r in reasons) if reasons else 'Nothing: every source compiles.\n')
    t = replace_between(t, '<!-- %s:begin -->' % README_BLOCK, '<!-- %s:end -->' % README_BLOCK, body)
    open(readme, 'w', encoding='utf-8').write(t)


if __name__ == '__main__':
    main(sys.argv[2:] if TESTS else sys.argv[1:])
