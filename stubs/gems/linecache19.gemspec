# Stand-in for the linecache19 gem that the debugger needs: a gem of that name and version, with no code.
Gem::Specification.new do |s|
  s.name = 'linecache19'
  s.version = '0.5.12'
  s.summary = 'Stand-in for linecache19'
  s.authors = ['Ruby plug-in']
  s.files = []
end
