% A single queue between the top model's ports
[top]
components : q@Queue
out : out
in : in
link : in in@q
link : out@q out
