#!/usr/bin/env python3
"""Makes an AAR's res/ readable by Debian's old aapt: ids as <item type="id"/>, no format on
android: attributes, no attribute
named twice in one declare-styleable, and each id that a layout names declared in values."""
import os, re, sys

res = sys.argv[1]
values = os.path.join(res, "values", "values.xml")
declared = set()
if os.path.exists(values):
    text = open(values, encoding="utf-8").read()
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', text)

    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)

    def dedupe(m):
        seen, out = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr name="([^"]+)"', line)
            if a and a.group(1) in seen and line.strip().endswith("/>"):
                continue
            if a:
                seen.add(a.group(1))
            out.append(line)
        return "\n".join(out)
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)
    open(values, "w", encoding="utf-8").write(text)
    declared = set(re.findall(r'<item type="id" name="([^"]+)"', text))
used = set()
for d in os.listdir(res):
    if d.startswith("layout"):
        for f in os.listdir(os.path.join(res, d)):
            used |= set(re.findall(r'@\+?id/([A-Za-z0-9_]+)', open(os.path.join(res, d, f), encoding="utf-8").read()))
missing = sorted(used - declared)
if missing:
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    with open(os.path.join(res, "values", "aapt_ids.xml"), "w", encoding="utf-8") as out:
        out.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in missing) + "</resources>\n")
