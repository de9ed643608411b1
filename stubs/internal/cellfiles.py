"""Reading of the cell-model files shared by the stand-ins in this folder (bmptoval, makerand,
drawlog3D.exe, GrafLog, grafcell); not a program of its own.

  .ma   sections "[name]" with "key : value" lines, '%' starts a comment; a cell model has
        "type : cell" and "dim : (rows,cols[,slices])" (or "width" and "height"),
        optionally "initialvalue" and "initialCellsValue : <file>.val"
  .val  one cell a line: "(r,c) = value"
  .drw  as drawlog3D.exe writes it: "Time: hh:mm:ss:ms" starts a drawing, "Slice k" one slice
        of a 3D model, then one row a line: "  r|v|v|...|", an empty cell being 0
"""
import itertools
import re
import sys


def fail(tool, message):
    print('%s: %s' % (tool, message), file=sys.stderr)
    sys.exit(1)


def flags(argv):
    """{'m': 'life.ma', '0': '', ...} from arguments of the form -<letter><value>."""
    return {a[1]: a[2:] for a in argv if a.startswith('-') and len(a) > 1}


def coords(text):
    return tuple(int(x) for x in text.split(','))


def cell_model(tool, ma, name):
    """The [name] section of the model as a dict (keys lower-cased) and its dimensions."""
    sections, current = {}, None
    try:
        with open(ma) as f:
            for line in f:
                line = line.split('%')[0].strip()
                if line.startswith('[') and ']' in line:
                    current = sections.setdefault(line[1:line.index(']')].strip().lower(), {})
                elif ':' in line and current is not None:
                    key, value = line.split(':', 1)
                    current[key.strip().lower()] = value.strip()
    except OSError as e:
        fail(tool, 'cannot read model %s: %s' % (ma, e.strerror))
    section = sections.get(name.strip().lower())
    if section is None or section.get('type', '').replace(' ', '').lower() != 'cell':
        fail(tool, "no cell model '%s' in %s" % (name, ma))
    if 'dim' in section:
        dim = coords(section['dim'].strip('() '))
    elif 'width' in section and 'height' in section:
        dim = (int(section['height']), int(section['width']))
    else:
        fail(tool, 'cell model %s has no dim' % name)
    return section, dim


def cells(dim):
    return itertools.product(*(range(d) for d in dim))


def read_val(tool, path):
    values = {}
    try:
        with open(path) as f:
            for line in f:
                m = re.match(r'\s*\(([-\d,\s]+)\)\s*=\s*(\S+)', line)
                if m:
                    values[coords(m.group(1))] = float(m.group(2))
    except OSError as e:
        fail(tool, 'cannot read %s: %s' % (path, e.strerror))
    return values


def read_drw(tool, path):
    """[(time, {slice: [[value, ...] a row]})] in the order drawn."""
    frames = []
    try:
        with open(path) as f:
            for line in f:
                if line.startswith('Time:'):
                    frames.append((line.split(':', 1)[1].strip(), {}))
                    current = 0
                elif line.startswith('Slice'):
                    current = int(line.split()[1])
                elif frames and re.match(r'\s*\d+\|.*\|\s*$', line):
                    row = line.strip().split('|')[1:-1]
                    if len(row) == 1:  # values apart by spaces, as drawlog draws them
                        row = row[0].split()
                    frames[-1][1].setdefault(current, []).append([float(v) if v.strip() else 0.0 for v in row])
    except OSError as e:
        fail(tool, 'cannot read %s: %s' % (path, e.strerror))
    if not frames:
        fail(tool, 'no drawing in %s' % path)
    return frames
