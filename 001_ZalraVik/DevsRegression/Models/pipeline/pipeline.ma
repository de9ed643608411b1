% A generator feeding a coupled line of a queue and a processor
[top]
components : gen@Generator line
out : done
in : start
link : start in@gen
link : out@gen in@line
link : out@line done

[line]
components : q@Queue p@Processor
out : out
in : in
link : in in@q
link : out@q in@p
link : out@p out
