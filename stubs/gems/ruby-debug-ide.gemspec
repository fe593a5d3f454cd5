# Stand-in for the ruby-debug-ide gem that the debugger needs: a gem of that name and version, with no code.
Gem::Specification.new do |s|
  s.name = 'ruby-debug-ide'
  s.version = '0.4.17'
  s.summary = 'Stand-in for ruby-debug-ide'
  s.authors = ['Ruby plug-in']
  s.files = []
end
